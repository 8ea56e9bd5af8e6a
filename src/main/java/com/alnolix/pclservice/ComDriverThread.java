package com.alnolix.pclservice;

import android.os.Handler;
import android.os.Message;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

//==============================================================================================
//
// class ComDriverThread
// Base class of the communication drivers: exchanges data with the IP side
// through a TX queue and an RX queue, each served by an IpQueueThread.
//
//==============================================================================================
public abstract class ComDriverThread extends ComThread implements IpQueueThread.SendBufferInterface {

    /**
     * Shared with subclasses; its mBtConnected flag drives the driver loops.
     */
    public BluetoothService bluetoothService;
    public BlockingQueue<byte[]> IpTxQueue;
    public BlockingQueue<byte[]> IpRxQueue;
    public IpThread mIpThread = null;
    public IpQueueThread mIpTxThread = null;
    public IpQueueThread mIpRxThread = null;

    // Used to wait until the queue threads and the IP thread are running
    public CountDownLatch mLatch;

    /**
     * Constructor.
     * Initialize the thread and create the queues used for communication.
     * @param service BluetoothService
     */
    public ComDriverThread (BluetoothService service) {
        super ();
        bluetoothService = service;
        // Fair SynchronousQueues have no capacity: every put waits for a take, so a producer is
        // slowed to the pace of its consumer.
        IpTxQueue = new SynchronousQueue<>(true);
        IpRxQueue = new SynchronousQueue<>(true);
        }

    /**
     * Close the ComDriverThread - Abstract: must be implemented in concrete classes
     */
    public abstract void close();

    /**
     * Initializes and starts all concurrent RX/TX Threads for managing the communication in the ComDriverThread
     * @throws InterruptedException Thread is interrupted
     */
    public void manageConnectedSocket() throws InterruptedException {

        // Latch of 3 as running all the threads
        mLatch = new CountDownLatch(3);

        PclLog.d(TAG, "%s: manageConnectedSocket start threads", getClass().getSimpleName());

        // create and start a thread writing the RX queue data to this driver.
        mIpRxThread = new IpQueueThread(IpRxQueue, this, mLatch);
        mIpRxThread.start();

        //create and start the IP thread
        mIpThread = new IpThread(this);
        mIpThread.start();

        // create and start a thread writing the TX queue data to the IP thread.
        mIpTxThread = new IpQueueThread(IpTxQueue, mIpThread, mLatch);
        mIpTxThread.start();

        //wait for all threads to be running to unlock
        mLatch.await();
        PclLog.d(TAG, "%s: manageConnectedSocket Threads running", getClass().getSimpleName());
        }

    /**
     * Methods that cancels and stops all the running TX/RX communication threads
     */
    public void manageDisconnectedSocket() {

        PclLog.d(TAG, "%s: manageDisconnectedSocket stop threads", getClass().getSimpleName());

        //cancel thread to deal with outgoing data.
        if (mIpTxThread != null) { if(mIpTxThread.isAlive()) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpTxThread", getClass().getSimpleName());
            mIpTxThread.cancel();
            // wait for it to end unless this thread is interrupted
            while (!isInterrupted() && mIpTxThread.isAlive()){
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException ex1) {
                    interrupt();
                    break;
                }
            } } }

        //cancel the IP thread.
        if (mIpThread != null) { if (mIpThread.isAlive()) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpThread", getClass().getSimpleName());
            mIpThread.cancel();
            while (!isInterrupted() && mIpThread.isAlive()) {
                try { Thread.sleep(10); } catch (InterruptedException ex) { interrupt(); break; }
        } } }

        //cancel thread to deal with incoming data.
        if (mIpRxThread != null) { if (mIpRxThread.isAlive()) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpRxThread", getClass().getSimpleName());
            mIpRxThread.cancel();
            while (!isInterrupted() && mIpRxThread.isAlive()) {
                try { Thread.sleep(10); } catch (InterruptedException ex) { interrupt(); break; }
        } } }

        PclLog.d(TAG, "%s: manageDisconnectedSocket threads stopped", getClass().getSimpleName());
        }

    /**
     * The message code this handler reacts to; other codes are passed on unhandled.
     */
    public static final int MSG_CLOSE_IP = 0x1338;

    /**
     * Handler closing the driver on MSG_CLOSE_IP
     */
    public Handler mUpdateHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLOSE_IP:
                close();
                break;
            }
            super.handleMessage(msg);
        }
    };

}
