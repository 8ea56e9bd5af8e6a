package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Thread forwarding the buffers taken from a queue to a SendBufferInterface
 */
public class IpQueueThread extends ComThread{

    private BlockingQueue<byte[]> mIpQueue;
    private SendBufferInterface mSendBufferInterface;
    private CountDownLatch mLatch;

    /**
     * Constructor
     * @param ipQueue the IP queue for TX or RX. Comes from ComDriverThread
     * @param sendBufferInterface The receiver of the buffers taken from the queue
     * @param latch To tell the ComDriverThread that this thread is running
     */
    public IpQueueThread(BlockingQueue<byte[]> ipQueue,
                         SendBufferInterface sendBufferInterface,
                         CountDownLatch latch) {
        mIpQueue = ipQueue;
        mSendBufferInterface = sendBufferInterface;
        mLatch = latch;
    }

    @Override
    public void cancel() {
        super.cancel();
        // The interrupt ends the 100 ms poll at once instead of at its timeout.
        interrupt();    //also interrupts the blocking poll
    }

    /**
     * Threads method that writes the data from the queue to the SendBufferInterface
     */
    @Override
    public void run() {
        PclLog.d (TAG, "IpQueueThread %d: Started", this.getId());
        // Counted down before the loop, so manageConnectedSocket() may go on before the first
        // poll.
        mLatch.countDown(); //inform that we have started

        try {
            PclLog.d (TAG, "IpQueueThread %d:  wait", this.getId());
            // Exits when cancelled; an interrupt throws and is caught below.
            while (!checkInterruption(new InterruptedException())) {
                //short timeout so that cancellation is checked regularly
                byte[] data = mIpQueue.poll(100, TimeUnit.MILLISECONDS);
                if(data != null) {
                    // An empty buffer is a stop request: it ends the thread without being
                    // forwarded.
                    if(data.length == 0) { //end this thread by sending zero sized buffer
                        break;
                    }
                    if(mSendBufferInterface != null) {
                        // Runs on this thread; a blocking write stalls the queue and, through the
                        // SynchronousQueue, its producer.
                        mSendBufferInterface.write(data);
                    }
                }
            }
        }
        catch (InterruptedException ex) {
            PclLog.d(TAG, String.format("IpQueueThread %d:  Interrupted",this.getId()));
        }
        PclLog.d (TAG, String.format("IpQueueThread %d:  Ended",this.getId()));
    }

    /**
     * Interface to implement the sending methods to the TX and RX queues
     */
    public interface SendBufferInterface {
        /**
         * Sends a byte array to the entity in charge of its transmission
         * @param buffer The Data to send
         * @throws InterruptedException Thread stopped and interrupted
         */
        void write(byte[] buffer) throws InterruptedException;
    }

}
