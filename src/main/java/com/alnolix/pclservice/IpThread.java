package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.system.Os;
import android.system.OsConstants;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens on a local server socket and forwards the received data to the driver thread.
 */
class IpThread extends ComThread implements IpQueueThread.SendBufferInterface {

   private final ComDriverThread mComDriverThread;

   // Port number used in the local socket name
   private static final int RCVPORT = 5184;
   private LocalSocket mmIpSocket;
   private LocalServerSocket mmIpServerSocket;
   private InputStream mmIpInStream;
   private OutputStream mmIpOutStream;
   /**
    * The locks are static, so every IpThread instance shares them. Each one guards only the field
    * it is named after.
    */
   private static final Object mIpOutStreamLock = new Object();
   private static final Object mIpInStreamLock = new Object();
   private static final Object mIpSocketLock = new Object();
   private static final Object mIpServerSocketLock = new Object();
   private AtomicBoolean mStopping = new AtomicBoolean(false);
   private AtomicBoolean mCanInterrupt = new AtomicBoolean(true);
   private AtomicBoolean mIdle = new AtomicBoolean(false);


   /**
    * Creates an IpThread instance.
    * Initialisation of different fields is done by this method.
    *
    */
   public IpThread(ComDriverThread comDriverThread) {
      mComDriverThread = comDriverThread;
      mmIpServerSocket = null;
      mmIpSocket = null;
      mmIpInStream = null;
      mmIpOutStream = null;
   }

   private void closeIpStreams() {

      PclLog.d(TAG, "IpThread: closeIpStreams");

      synchronized (mIpInStreamLock) {
         if (mmIpInStream != null) {
            // Close stream
            try {
               mmIpInStream.close();
            } catch (IOException e) {
               PclLog.w(TAG, e);
            }

            mmIpInStream = null;
         }
      }

      synchronized (mIpOutStreamLock) {
         if (mmIpOutStream != null) {
            // Close stream
            try {
               mmIpOutStream.close();
            } catch (IOException e) {
               PclLog.w(TAG, e);
            }

            mmIpOutStream = null;
         }
      }

      closeLocalSocket();

   }

   private void closeLocalSocket() {
      synchronized (mIpSocketLock) {
         if (mmIpSocket != null) {
            // Close Socket
            try {
               PclLog.d(TAG, "IpThread: shutdownOutput");
               // Both directions are shut down before close, so a peer or a blocked read sees end
               // of stream.
               mmIpSocket.shutdownOutput();
               PclLog.d(TAG, "IpThread: shutdownInput");
               mmIpSocket.shutdownInput();
               PclLog.d(TAG, "IpThread: close socket");
               mmIpSocket.close();
            } catch (IOException e) {
               PclLog.w(TAG, e);
            }

            mmIpSocket = null;
         }

      }
   }

   private void closeServerSocket() {
      synchronized (mIpServerSocketLock) {
         if (mmIpServerSocket != null) {
            //Close server socket
            try {
               PclLog.d(TAG, "IpThread: close server socket");
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  shutdownServerSocket();
               }
               mmIpServerSocket.close();
            } catch (IOException e) {
               PclLog.w(TAG, e);
            }

         }

      }
   }

   private void shutdownServerSocket() {
      try {
         PclLog.d(TAG, "IpThread: shutdownServerSocket");
         // Shutting down the descriptor unblocks a thread parked in accept(). Os.shutdown needs
         // API 21, hence the version check in the caller.
         Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
      } catch (Exception e) {
         PclLog.i(TAG, e);
      }
   }

   /**
    * This method will be called explicitly to disconnect properly and stop the IpThread instance.
    * Indeed it will Close IpSocket and interrupt associated thread.
    */
   public void cancel() {
      // cancel property
      super.cancel();
      // Closing the sockets makes a blocked accept() or read() throw. That is the only way to end
      // the thread while it is in accept(), where interrupt is disabled.
      closeLocalSocket();
      closeServerSocket();
      // Perform interruption when it is possible.
      if (mCanInterrupt.get()) {
         interrupt();
      }
   }

   /**
    * This method will wait for connection and will receive data.
    */
   public void run() {
      try {
         PclLog.d(TAG, "IpThread: Started");

         // The socket is created in the abstract namespace, named "127.0.0.1." plus RCVPORT,
         // giving "127.0.0.1.5184"; it is not a TCP port.
         mmIpServerSocket = new LocalServerSocket("127.0.0.1." + RCVPORT);
         // This releases whoever waits on the driver's latch once the server socket exists. The
         // IOException path counts down too, so waiters never block when creation fails.
         mComDriverThread.mLatch.countDown();

         while (!checkInterruption(new InterruptedException())) {

            // At most 8192 bytes are forwarded per read. A fresh buffer is used on each pass.
            byte[] buffer = new byte[8192];

            // Accept only while no client is connected. Just one client is served at a time.
            if ((mmIpSocket == null) && (mmIpServerSocket != null)) {

               checkIdle(new InterruptedException());

               try {
                  // Listen to Connection. Set flag to avoid thread to be interrupted while
                  // in "accept" (else KO on following "accept"). Will stop in
                  // IOException
                  mCanInterrupt.set(false);
                  PclLog.d(TAG, "IpThread: Calling accept...");
                  mmIpSocket = mmIpServerSocket.accept();
                  mCanInterrupt.set(true);
               } catch (IOException e) {
                  PclLog.i(TAG, e);

                  // A SocketException means the server socket was closed, usually by cancel(), so
                  // the loop ends. Other errors are retried after one second unless the thread is
                  // idle.
                  if (e instanceof SocketException || checkIdle(new InterruptedException())) {
                     break; // close stream, exit
                  }
                  Thread.sleep(1000);
               }

               // Get Streams
               synchronized (mIpSocketLock) {
                  if (mmIpSocket != null) {
                     PclLog.d(TAG, "IpThread: Connection accepted");

                     try {
                        mmIpInStream = mmIpSocket.getInputStream();
                        mmIpOutStream = mmIpSocket.getOutputStream();
                     } catch (IOException e) {
                        PclLog.w(TAG, e);
                     }

                  } else {
                     PclLog.d(TAG, "IpThread: accept failed");
                  }

               }

            }
            if (mmIpInStream != null) {

               // Read Data from input stream
               int bytesRead = 0;

               if (!checkInterruption(new InterruptedException())) {
                  try {
                     bytesRead = mmIpInStream.read(buffer);
                     // -1 means the peer closed. The streams and socket are dropped and
                     // MSG_CLOSE_IP is sent. Then continue returns to accept() for the next client.
                     if (bytesRead == -1 || checkInterruption(new InterruptedException())) {
                        // Socket closed ?
                        PclLog.d(TAG, "IpThread: End of stream");
                        closeIpStreams();
                        Message msg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
                        mComDriverThread.mUpdateHandler.dispatchMessage(msg);
                        continue;
                     }

                     // Only the bytes actually read are queued. For example, 300 bytes read gives
                     // a 300-byte array, not 8192.
                     byte[] receivedBuffer = Arrays.copyOf(buffer, bytesRead);
                     // put() may block until the driver's queue has room. An interrupt there ends
                     // run() through the InterruptedException handler.
                     mComDriverThread.IpRxQueue.put(receivedBuffer);

                  } catch (IOException e) {
                     PclLog.d(TAG, e);
                     closeIpStreams();
                     Message msg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
                     mComDriverThread.mUpdateHandler.dispatchMessage(msg);
                  }
               }
            }

         }

      } catch (InterruptedException e) {
         PclLog.i(TAG, e);
      } catch (IOException e) {
         PclLog.w(TAG, "IpThread: new ServerSocket failed");
         // This mirrors the countdown after socket creation, so a waiter on the latch is released
         // on failure as well.
         mComDriverThread.mLatch.countDown();
      } finally {
         // On every exit the streams, socket and server socket are closed, and MSG_CLOSE_IP is
         // sent once more.
         closeIpStreams();
         Message msg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
         mComDriverThread.mUpdateHandler.dispatchMessage(msg);
         closeLocalSocket();
         closeServerSocket();
         PclLog.d(TAG, "IpThread: Ended");
      }
   }

   /**
    * Sends data to Socket
    *
    * @param writeBuffer : Data to be send
    */
   public void write(byte[] writeBuffer) throws InterruptedException {
      // Holding the output lock keeps closeIpStreams() from nulling or closing the stream in the
      // middle of a write. Data is dropped silently when no client is connected.
      synchronized (mIpOutStreamLock) {
         if (mmIpOutStream != null && !checkInterruption(new InterruptedException())) {

            try {
               mmIpOutStream.write(writeBuffer);
               mmIpOutStream.flush();
            } catch (IOException e) {
               PclLog.d(TAG, "IpThread: write IOException");
            }
         }
      }
   }
}
