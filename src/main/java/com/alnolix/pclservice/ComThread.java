package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.atomic.AtomicBoolean;

//generic class to built IP and BT threads upon
abstract public class ComThread extends Thread {
    public static final String TAG = "PCLSERVICELIB_2.20.00";
    /**
     * Set by cancel() and never reset here, so a cancelled thread object stays cancelled.
     */
    public AtomicBoolean mStopping = new AtomicBoolean(false);
    /**
     * Unlike mStopping it can be cleared again with setIdle(false).
     */
    public AtomicBoolean mIdle = new AtomicBoolean(false);
   
    public ComThread () {
        super();
        }

    /**
     * Sets the ComThread in IDLE state
     * While the ComThread is in idle state, checkIdle() throws, so the thread leaves its loop
     * @param idle whether or not the thread is idle
     */
    public void setIdle(boolean idle) {
        PclLog.d(TAG, "%s %d: idle %b", getClass().getSimpleName(), getId(), idle);
        mIdle.set(idle);
        }
    
    /**
     * Tells the ComThread to stop running
     */
    public void cancel() {
        PclLog.d(TAG, "%s %d: Cancelling...", getClass().getSimpleName(), getId());
        mStopping.set(true);
        }

    /**
     * Throws ex if the ComThread is idle or interrupted
     * @param ex InterruptedException to throw if ComThread is idle or interrupted
     * @return true if the thread has been cancelled, false otherwise
     * @throws InterruptedException Thread idle or interrupted
     */
    public boolean checkIdle(InterruptedException ex) throws InterruptedException {
        // Idle wins over interruption: the thrown ex is the one passed in, so callers build a
        // fresh exception for each check.
        if (mIdle.get())
            throw ex;
        return checkInterruption(ex);
    }

    /**
     * Throws the InterruptedException ex if the ComThread is interrupted
     * @param ex InterruptedException to throw if there's interruption
     * @return true if the thread has been cancelled, false otherwise
     * @throws InterruptedException Thread is interrupted
     */
    public boolean checkInterruption(InterruptedException ex) throws InterruptedException {
        // isInterrupted() leaves the flag set, unlike Thread.interrupted().
        if (isInterrupted())
            throw ex;
        // Stopping does not throw; the caller decides from the return value whether to exit.
        return mStopping.get();
    }
    
}
