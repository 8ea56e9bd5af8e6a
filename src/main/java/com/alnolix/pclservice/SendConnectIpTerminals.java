/*
 * Runs a background thread that repeatedly sends a natively encoded connect request over UDP to
 * one terminal, identified by a name, a MAC address and a starting address. Each pass checks
 * whether that address answers. If it does not, the address is replaced by a known terminal with
 * the same MAC. After repeated answered passes with no connection, it switches to the Wi-Fi
 * broadcast address. Other threads stop the loop with cancel() and pause it with
 * setPclIsConnected(true).
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

class SendConnectIpTerminals
	extends Thread
{

	public static final String		TAG								= "PCLSERVICELIB_2.20.00";
	public static final int				TRIES_ON_REACHABLE_BEFORE_BROADCAST	= 5;
	private static final int			DISCOVER_SEND_PORT					= 65004;

	private boolean								exitTask						= false;
	private PclUtilities					pclUtilities;
	public Context								context;
	public String									name;
	public InetAddress						connectRequestAdress;
	public String									macAddress;
	public boolean								isSSL								= false;

	/**
	 * Volatile because another thread sets it while run() reads it on every pass; while true, no
	 * request is sent.
	 */
	private volatile boolean					pclIsConnected			= false;
	private native boolean encodeConnectRequestC(int ip, byte[] name, int length_name, byte[] mac_address, int length_mac_address, int ssl, byte[] request, int[] length);

	public SendConnectIpTerminals(Context context, PclUtilities pclUtilities, String name, String address, String macAddress, boolean isSSL)
	{
		this.context = context;
		this.pclUtilities = pclUtilities;
		this.name = name;
		// A null or unresolvable address falls back to the Wi-Fi broadcast address.
		connectRequestAdress = getInetAddress(context, address);
		this.macAddress = macAddress;
		this.isSSL = isSSL;

	}
	
	private InetAddress getInetAddress(Context context, String address)
	{
		if(address != null) {
			try {
				return InetAddress.getByName(address);
			} catch (UnknownHostException e) {
				PclLog.w(TAG, e);
			}
		}
		
		WifiManager wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		
		DhcpInfo dhcp = wifi.getDhcpInfo();

	    // broadcast address of the current Wi-Fi network
	    int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	    byte[] quads = new byte[4];
	    for (int k = 0; k < 4; k++) {
	      // The lowest byte of the int becomes the first octet.
	      quads[k] = ((byte)(broadcast >> k * 8 & 0xFF));
	    }
	    try {
			return InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
		}
	    return null;

	}
	private static byte[] macStringToByteArray(String macStr)
	{
		// Assumes colon-separated hex pairs; more than six parts overflow the six-byte array and
		// throw inside run(), which logs the error and retries on the next pass.
		String[] macAddressParts = macStr.toLowerCase().split(":");

		byte[] macAddressBytes = new byte[6];
		for (int i = 0; i < macAddressParts.length; i++)
			macAddressBytes[i] = Integer.valueOf(Integer.parseInt(macAddressParts[i], 16)).byteValue();

		return macAddressBytes;
	}

	public void cancel()
	{
		exitTask = true;
		// The interrupt wakes the thread from its 500 ms sleep so the loop sees exitTask without
		// waiting.
		this.interrupt();
	}

	public long getIPAddress()
	{
		try
		{
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{

				for (InetAddress inetAddress : Collections.list(intf.getInetAddresses()))
				{
					// Returns the first site-local IPv4 address found, in ipToLong form; 0 if
					// there is none or enumeration throws.
					if (inetAddress.isSiteLocalAddress())
					{

						boolean isIPv4 = true;
						String sAddr = inetAddress.getHostAddress();
						if (sAddr.indexOf(':') < 0)
							isIPv4 = true;
						else
							isIPv4 = false;
						if (isIPv4)
						{
							return ipToLong(sAddr);
						}

					}
				}

			}
		}
		catch (Exception ex)
		{
		}
		return 0;
	}

	public long ipToLong(String ipString)
	{
		String[] ip = ipString.split("\\.");
		long ipLong = 0;
		for (int i = 0; i < ip.length; i++) {
			int power = i;
			ipLong += Integer.parseInt(ip[i])*Math.pow(256, power);
		}
		return ipLong;
	}

	@Override
	public void run()
	{
		DatagramSocket socket = null;
		int tries = 0;
		while (!exitTask)
		{
			try
			{
				if (pclIsConnected || !NetworkUtils.isConnected(context))
				{
					tries = 0;
					// continue still runs the finally block, so an idle loop checks again every
					// 500 ms instead of spinning.
					continue;
				}
				
				socket = new DatagramSocket();
				// just a test to see if the InetAddress is reachable. If not it
				// is likely a broadcast address
				
				if(!connectRequestAdress.isReachable(500)) {
					PclLog.i(TAG, connectRequestAdress.getHostAddress() + " unreachable");
					// Only the first terminal with a matching MAC whose IP resolves is taken and
					// activated.
					for (PclUtilities.IpTerminal terminal : pclUtilities.getIPTerminals()) {
						if(macAddress.equals(terminal.getMac())){
							PclLog.d(TAG, "same mac address found: "+terminal);
							
							try {
								connectRequestAdress = InetAddress.getByName(terminal.getIp());
								terminal.activate();
								break;
							} catch (UnknownHostException e) {
								PclLog.w(TAG, e);
							}
						}
					}
					tries = 0;
					
				} else {
					// The post-increment means the switch happens when tries reaches 6, on the
					// seventh reachable pass in a row.
					if (tries++ > TRIES_ON_REACHABLE_BEFORE_BROADCAST)
					{
						PclLog.i(TAG, "reachable address does not connect. Trying broadcast");
						connectRequestAdress = getInetAddress(context, null);
						// Broadcast is enabled only on this pass's socket, because finally closes
						// it and a new one is made on the next pass.
						socket.setBroadcast(true);
						tries = 0;
					}
				}
				
				//encodeConnectRequest
				int[] encodedLength = new int[1];
				byte[] encoded = new byte[200];
				long i = getIPAddress();
				byte[] macAddrByteArr = macStringToByteArray(macAddress);
				// The int cast keeps the low 32 bits, so an address with a first octet of 128 or
				// more becomes a negative int with the same bits.
				boolean success = encodeConnectRequestC((int) (i), name.getBytes(), name.getBytes().length, macAddrByteArr, macAddrByteArr.length, this.isSSL ? 1 : 0,
						encoded, encodedLength);

				PclLog.d(TAG, "encodeConnectRequest:name=%s mac=%s to %s", name, macAddress, connectRequestAdress.getHostAddress());
				if(success)
				{
					socket.send(new DatagramPacket(encoded, encodedLength[0], connectRequestAdress, DISCOVER_SEND_PORT));
				} else {
					throw new Exception("Unable to encode TLV_Tree");
				}
			}
			catch (InterruptedException e)
			{
				interrupt();
			}
			catch (Exception e)
			{
				// logged, the request is sent again on the next pass
				PclLog.e(TAG, e);
			}
			finally
			{
				
				if (socket != null)
				{
					// A new socket is opened every pass, so closing it here keeps sockets from
					// piling up across retries.
					socket.close();
					socket = null;
				}
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					interrupt();
				}
			}
		}
	}

	public void setPclIsConnected(boolean pclIsConnected)
	{
		this.pclIsConnected = pclIsConnected;
	}

}
