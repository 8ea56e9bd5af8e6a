/*
 * Bridges a local TCP port to an SSL session owned by an SslServerThread, running as one thread
 * per bridge. It first tries to connect to the local host on m_port, retrying once per second
 * while the SSL server reports that it is running. Once connected, it reads the local socket in
 * chunks of up to 1024 bytes and writes each chunk to the SSL server's output stream. When the
 * server stops or the stream fails, cleanup closes this bridge's streams, the SSL server's input
 * stream and SSL socket, and finally the local socket.
 */
package com.alnolix.pclservice;

import android.util.Log;

import com.alnolix.pclutilities.PclLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class SslToIpBridgeThread extends Thread
{

	/**
	 * Shared with the SSL server: its running flag, SSL port, streams and SSL socket are all read
	 * or closed here.
	 */
	public SslServerThread m_sslServerThread;
	private int m_port;

	/**
	 * Streams over the local socket; they stay null until the connection succeeds.
	 */
	public DataInputStream m_is;
	public DataOutputStream m_os;

	public SslToIpBridgeThread(int port, SslServerThread sslServerThread)
	{
		m_port = port;
		m_sslServerThread = sslServerThread;
	}

	@Override
	public void run()
	{
		PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) START THREAD", m_sslServerThread.m_sslPort, m_port));
		
		Socket socket = null;

		try
		{
			// Retry connecting to the local port once per second while the SSL server runs
			while (m_sslServerThread.getSocketRunning())
			{
				try
				{
					// If the server stops before any connection succeeds, socket stays null, and
					// the NullPointerException at getInputStream is caught and logged further
					// down.
					socket = new Socket(InetAddress.getLocalHost(), m_port);
					PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) CONNECTED", m_sslServerThread.m_sslPort, m_port));
					break;
				}
				catch (IOException e)
				{
					PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
				}

				try
				{
					// Runs only after a failed attempt; an interruption is ignored and the retry
					// loop continues.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			}

			
			m_is = new DataInputStream(socket.getInputStream());
			m_os = new DataOutputStream(socket.getOutputStream());
			
			PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) START BRIDGE", m_sslServerThread.m_sslPort, m_port));
			
			while (m_sslServerThread.getSocketRunning())
			{
				byte[] data = new byte[1024];
				// A return of -1 means the local peer closed its end, and this goes to the else
				// branch below.
				int len = m_is.read(data);
				if(m_sslServerThread.m_os != null && len > 0)
				{
					m_sslServerThread.m_os.write(data, 0, len);
				}
				else
				{
					if(m_sslServerThread.m_os == null)
					{
						PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION os == null", m_sslServerThread.m_sslPort, m_port));
					}
					else
					{
						PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION len=%d", m_sslServerThread.m_sslPort, m_port, len));
					}
					// Leaves the copy loop through the IOException handler so the finally block
					// runs the same cleanup as on a real I/O failure.
					throw new IOException();
				}
			}
			
			PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) STOP BRIDGE", m_sslServerThread.m_sslPort, m_port));
			
		}
		catch (IOException e)
		{
			PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
		}
		catch (NullPointerException e)
		{
			PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
		}
		finally
		{
			try
			{
				if (m_is != null)
					m_is.close();
			}
			catch (IOException e)
			{
				PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
			try
			{
				if (m_os != null)
					m_os.close();
			}
			catch (IOException e)
			{
				PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
	
			// Closing the SSL server's input stream and socket ends the SSL session too, so the
			// two sides stop together.
			try
			{
				if(m_sslServerThread.m_is != null)
				{
					m_sslServerThread.m_is.close();
				}
				
				if(m_sslServerThread.m_sslSocket != null)
				{
					m_sslServerThread.m_sslSocket.close();
				}
			}
			catch(Exception e)
			{
				PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}	
	
			try
			{
				if (socket != null)
					socket.close();
	
				PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) Socket closed", m_sslServerThread.m_sslPort, m_port));
			}
			catch (IOException e)
			{
				PclLog.e("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) Exception:", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
		}

		PclLog.d("PCLSERVICELIB_2.20.00", this.getClass().getName() + String.format("(%d<->%d) STOP THREAD", m_sslServerThread.m_sslPort, m_port));
	}

}
