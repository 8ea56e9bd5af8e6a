package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

//==============================================================================================
//
// class BluetoothThread - Bluetooth driver connecting to the configured terminal over RFCOMM
//
//==============================================================================================
class BluetoothThread extends ComDriverThread {

    private BluetoothSocket mmBtSocket;
    /**
     * Static, so every BluetoothThread instance shares one lock for socket close and stream
     * access.
     */
    private static final Object mBtSocketLock = new Object();
    private InputStream mmBtInStream;
    private OutputStream mmBtOutStream;
    private BluetoothDevice mmBtDevice;
    /**
     * True while no socket is open; closeBtSocket() closes only when false, so a socket is never
     * closed twice through it.
     */
    private boolean mmBtSocketClosed = true;

    /**
     * 0 tries both connect methods, 1 only the reflected insecure socket, 2 only the
     * service-record socket; loaded from preferences in run().
     */
    private int mmConnectMode = 0;

    public BluetoothThread (BluetoothService service) {
        super (service);
        }

    /**
     * Interrupts the current thread if the exception was an InterruptedException
     * @param ex The exception encountered
     */
    public static void checkInterruption(Exception ex) {
        // Re-sets the interrupt flag that throwing InterruptedException cleared, so the caller's
        // later isInterrupted() checks still see it. Any other exception is ignored here.
        if(ex instanceof InterruptedException && !Thread.currentThread().isInterrupted())
            Thread.currentThread().interrupt();
    }

    /*********************************************************************************************************
     * Close BluetoothSocket {@link android.bluetooth.BluetoothSocket#close()}
     * On Android 4.2+ the internal socket and file descriptor are released explicitly before closing.
     * All Bluetooth socket closes should use this method
     *
     * @param socket A {@link BluetoothSocket}
     *********************************************************************************************************/
    private static void cleanClose(final BluetoothSocket socket) {
        // A null socket is a no-op, so callers need not check before closing.
        if (socket == null) return;

        // The reflective release runs only from API 17 on; any failure there is logged and the
        // normal close below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                cleanCloseFix(socket);
                } catch(Exception e) {
                checkInterruption(e);
                PclLog.e(TAG, "Exception during BluetoothSocket close bug fix: "+e.toString());
                }
            }
    
        try {
            socket.close();
            } catch(Exception e) {
            checkInterruption(e);
            PclLog.e(TAG, "Exception during BluetoothSocket close: "+e.toString());
            }
        }

    // Internal helper method for Android 4.2+: releases the hidden mSocket and mPfd fields via reflection
    private static void cleanCloseFix(final BluetoothSocket socket) throws IOException {
        // Locks on the socket object itself so the two hidden fields are read and cleared as one
        // step.
        synchronized (socket) {

            Field f = null;

            LocalSocket mSocket = null;
            try {
                // If the field lookup throws, f stays null; the later f.set is only reached when
                // mSocket is non-null, which needs a successful lookup.
                f = socket.getClass().getDeclaredField("mSocket");
                f.setAccessible(true);
                mSocket = (LocalSocket) f.get(socket);
                } catch(Exception e) {
                checkInterruption(e);
                PclLog.e(TAG, "Exception getting mSocket in cleanCloseFix(): "+e.toString());
                }
            // Both directions are shut down before close, and the field is then set to null so the
            // socket's own close() finds nothing left to release.
            if (mSocket != null) {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();
                try {
                    f.set(socket, null);
                    } catch(Exception e) {
                    checkInterruption(e);
                    PclLog.e(TAG, "Exception setting mSocket = null in cleanCloseFix(): "+e.toString());
                    }
                }
    

            ParcelFileDescriptor mPfd = null;
            try {
                // f is reused for the second field; if this lookup fails, mPfd stays null and
                // f.set below is skipped.
                f = socket.getClass().getDeclaredField("mPfd");
                f.setAccessible(true);
                mPfd = (ParcelFileDescriptor) f.get(socket);
                } catch(Exception e) {
                checkInterruption(e);
                PclLog.e(TAG, "Exception getting mPfd in cleanCloseFix(): "+e.toString());
                }
            if (mPfd != null) {
                mPfd.close();
                try {
                    f.set(socket, null);
                    } catch(Exception e) {
                    checkInterruption(e);
                    PclLog.e(TAG, "Exception setting mPfd = null in cleanCloseFix(): "+e.toString());
                    }
                }
            }
        }

    private void closeBtSocket() {
        synchronized(mBtSocketLock) {
            // The socket reference is kept after close; only the flag marks it closed.
            if(mmBtSocket != null && !mmBtSocketClosed) {
                cleanClose(mmBtSocket);
                mmBtSocketClosed = true;
                }
            }
        }

    private void closeBtStreams() {
        // Order: input stream, then output stream, then socket, so nothing is read from or written
        // to an already closed socket.
        closeInStream();
        synchronized(mBtSocketLock) {
            if(mmBtOutStream != null) {
                try { mmBtOutStream.close(); } catch (IOException ex) { PclLog.i(TAG, ex); }
                mmBtOutStream = null;
                }
            }
        closeBtSocket();
        // Clearing this ends the forwardData() loop and makes connect() start from the
        // disconnected state.
        bluetoothService.mBtConnected = false;
        }

    private boolean connect() throws InterruptedException {
        //the 'ConnectMode' is stored in SharedPreferences
        //0: unknown, all connect methods are attempted
        //1 or 2: only the connect method that succeeded before is attempted
        //a newly identified connect mode is stored in SharedPreferences

        bluetoothService.mBtConnected = false;

        //first method: reflected 'createInsecureRfcommSocket', skipped if ConnectMode = 2
        if(mmConnectMode != 2 && !checkIdle(new InterruptedException())) {
            try {
                // Reflection is used because this method is looked up by name at run time; failing
                // to find or invoke it resets a stored mode to 0 so both methods are tried next
                // time.
                Method m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
    
                try {
                    //insecure RFCOMM socket on channel 7
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice,7);
                    // Marked open only once creation has succeeded.
                    mmBtSocketClosed = false;
                    } catch(Exception e) {
                    PclLog.d(TAG, "BtThread: Failed to create socket(1)");
                    PclLog.d(TAG, e);
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                        }
                    checkInterruption(e);                                      
                    }
                } catch(Exception e) {
                PclLog.d(TAG, "BtThread: Failed to get method(1)");
                PclLog.d(TAG, e);
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(mmConnectMode);
                    }
                checkInterruption(e);              
                }
    
            if(mmBtSocket != null && !mmBtSocketClosed && !checkIdle(new InterruptedException())) {
                PclLog.d(TAG, "BtThread: Trying to connect(1)");
                //connect the mmBtSocket to the Bluetooth device
                //this can block or throw exception
                try {
                    mmBtSocket.connect();
                    //if we get here, we succeeded
                    bluetoothService.mBtConnected = true;
                    // Only an unknown mode is learned; a stored 1 is kept as is.
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(mmConnectMode);
                        }
                    } catch(IOException e) {
                    PclLog.d(TAG, "BtThread: Connection failed(1)");
                    // On failure the socket is closed but the reference stays; the second method
                    // connects only a socket it created anew.
                    closeBtSocket();
                    }
                }
            }

        //second method: 'createRfcommSocketToServiceRecord' with the SPP UUID, skipped if ConnectMode = 1
        if(mmConnectMode != 1 && !bluetoothService.mBtConnected && !checkIdle(new InterruptedException())) {
            // Pauses 1 s between a failed first method and the second one.
            Thread.sleep(1000); //wait a little
            try {
                // Marked open only once creation has succeeded.
                mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                mmBtSocketClosed = false;
                } catch(IOException e) {
                PclLog.d(TAG, "BtThread: Failed to create socket(2)");
                PclLog.d(TAG, e);
                }

            if(mmBtSocket != null && !mmBtSocketClosed && !checkIdle(new InterruptedException())) {
                PclLog.d(TAG, "BtThread: Trying to connect(2)");
                //connect the mmBtSocket to the Bluetooth device
                //this can block or throw exception
                try {
                    mmBtSocket.connect();
                    //if we get here, we succeeded
                    bluetoothService.mBtConnected = true;
                    // A successful second method stores mode 2 only when the mode was unknown.
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(mmConnectMode);
                        }
                    } catch(IOException e) {
                    PclLog.d(TAG, "BtThread: Connection failed(2)");
                    closeBtSocket();
                    }
                }
            }

        if(bluetoothService.mBtConnected) {
            PclLog.d(TAG, "BtThread: Connection succeeded");      
            }

        return bluetoothService.mBtConnected;
        }

    //get info from SharedPreferences
    private int readConnectMode() {
        int ConnectMode = 0;
        if(bluetoothService != null) {
            Context myContext = bluetoothService.getApplicationContext();
            // Uses the same preference file and key as writeConnectMode(); a missing key gives 0.
            SharedPreferences PclSettings = myContext.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
            ConnectMode = PclSettings.getInt("ConnectMode", ConnectMode);
            }
        //default is connect mode 0: means unknown
        return ConnectMode;
        }

    //write info to SharedPreferences
    private void writeConnectMode(int ConnectMode) {
        if(bluetoothService != null) {
            Context myContext = bluetoothService.getApplicationContext();
            SharedPreferences PclSettings = myContext.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = PclSettings.edit();
            editor.putInt("ConnectMode", ConnectMode);
            // commit() writes synchronously, so the mode is stored before the connect attempt goes
            // on.
            editor.commit();
            }
        }

    @Override
    public void cancel() {
        super.cancel();
        // Closing the streams unblocks a read waiting in forwardData(); interrupt() then breaks
        // any sleep.
        closeBtStreams();
        interrupt();
        }

    /**
     * Close the BT input stream if connected
     */  
    @Override
    public void close() {
        // Only the input stream is closed; the output stream and socket stay open until
        // closeBtStreams().
        closeInStream();
        }
    
    /**
     * Closes the input stream (if open) associated with the BT socket
     */
    public void closeInStream() {
        synchronized(mBtSocketLock) {
            if(mmBtInStream != null) {
                try {
                    // The reference is not cleared, so a later read on it hits IOException and is
                    // treated as end of stream.
                    mmBtInStream.close();
                    }
                catch (IOException ex) { PclLog.i(TAG, ex); }
            	}
            }
        }
    
    /**
     * Reads data from the {@link #mmBtInStream} stream while connected,
     * then puts the read data into {@link #IpTxQueue}
     */
    public void forwardData() throws InterruptedException {
        // Keep listening to the InputStream while connected
        byte[] mmBuffer = new byte[8192];
        // Loops until stopped or disconnected; checkInterruption throws if the thread is
        // interrupted, leaving run() through its catch.
        while(!checkInterruption(new InterruptedException()) && bluetoothService.mBtConnected) {
            int bytes;
                try {
                    // Read from the InputStream
                    //mmBuffer would be cleared by mmInStream.read, but not when exception occurs
                    Arrays.fill(mmBuffer, (byte)0); //clear the read mmBuffer
                    if(mmBtInStream != null) {
                        // The 8192-byte buffer caps each chunk; a read of 0 bytes queues nothing.
                        bytes = mmBtInStream.read(mmBuffer);
                        }
                    else {
                        // A missing stream counts as end of stream, so the link is torn down as on
                        // disconnect.
                        bytes = -1;
                        }
                	} catch(IOException e) {
                    PclLog.d(TAG, "BtThread: read IOException (stream closed)");
                    bytes = -1;
                    }  //avoid subsequent errors

                if (bytes == -1 || checkInterruption(new InterruptedException())) {  //if we get the disconnect signal we close the socket
                    PclLog.d(TAG, "BtThread: read returns -1 (end stream)");
                    // closeBtStreams() clears mBtConnected, so this is the last pass of the loop.
                    closeBtStreams();
                    manageDisconnectedSocket();
                    checkIdle(new InterruptedException());
                    // 4 s pause before run() picks a device and connects again.
                    Thread.sleep(4000); //wait 4 seconds
                	}
                //put copy of received data into the queue if there is something to send
                else if (bytes > 0) {
                    // Copied because the buffer is refilled by the next read while the consumer
                    // may still hold the data.
                    byte[] temp = Arrays.copyOf(mmBuffer, bytes);
                    // IpTxQueue is a SynchronousQueue, so this blocks until the TX queue thread
                    // takes the chunk.
                    IpTxQueue.put(temp);
                	}
        }
    }

    //thread connecting to the configured terminal and forwarding the data received on the BT socket
    @Override
    public void run() {
        PclLog.d(TAG, "BtThread: Started");
        try {
            //first of all cancel BT discovery in case it is ongoing...
            bluetoothService.mBtAdapter.cancelDiscovery();
            checkIdle(new InterruptedException());

            //connectMode = 0: unknown, all connect methods are attempted
            //connectMode = 1: reflected 'createInsecureRfcommSocket' succeeded
            //connectMode = 2: 'createRfcommSocketToServiceRecord' succeeded
            //read mConnectMode from shared preferences
            //if 1 or 2 then limit connect attempts to the identified mode
            //when connected successfully, the identified mode is written back to preferences

            mmConnectMode = readConnectMode();

            int connectDelay = 0;
      
            // Loop while bluetooth is enabled and the thread is neither idle nor stopped
            while(!checkIdle(new InterruptedException()) && bluetoothService.mBtAdapter.isEnabled()) {
                //the remote address is fetched again before each connection attempt

                while(true) {
                    // Re-read each pass so a newly selected terminal is used without restarting
                    // the thread.
                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                    if(bluetoothService.mBtRemoteAddress == null && !checkIdle(new InterruptedException())) {
                        PclLog.d(TAG, "BtThread: No terminal configured!");
                        //wait a sec and retry again until terminal selected
                        Thread.sleep(1000);
                    	}
                    else {
                        break;
                    	}
                	}

                mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

                // Entered only with a connected socket and while not stopping.
                if(connect() && !checkIdle(new InterruptedException())) {
                    try {
                        mmBtInStream = mmBtSocket.getInputStream();
                        mmBtOutStream = mmBtSocket.getOutputStream();
                    	} catch (IOException ex) { PclLog.i(TAG, ex); }

                    //connection OK
                    manageConnectedSocket();
                    // Blocks until the link drops; the next connect then starts with no delay.
                    forwardData();
                    connectDelay = 0; //connect immediately next time
                    continue;
                	}

                //connection KO: retry with a delay doubling up to 8 seconds
                Thread.sleep((long) (1000 * Math.pow(2.0, connectDelay)));
                if (connectDelay < 3) {
                    connectDelay += 1;
                	}
            	}
        	}
        catch (InterruptedException ex) { PclLog.i(TAG, ex); }
        finally {
            // Runs on every exit, including idle or interrupt, so the socket and the queue threads
            // are always torn down.
            closeBtStreams();
            manageDisconnectedSocket();
            }
        PclLog.d(TAG, "BtThread: Ended");
    	}
    
    //synchronized writing to bytebuffer with synchronized socket access
    @Override
    public void write (byte[] buffer) throws InterruptedException  {
        // Shares the lock with closeBtStreams(), so a write never runs while the output stream is
        // being closed and cleared.
        synchronized (mBtSocketLock) {
    		// Writes are dropped once stopping; an interrupt throws to the caller instead.
    		if(mmBtOutStream != null && !checkInterruption(new InterruptedException())) {
                try {
                    mmBtOutStream.write(buffer);
                	} catch(IOException e) {
                    // A failed write is only logged; disconnect is noticed on the read side.
                    PclLog.d(TAG, "BtThread: write IOException (stream closed)");
                	}
    			}
    		}
        }
	}
