package com.sun.ut.service;

/**
 * Listener class to find out when replication has completed for a token.
 */
public abstract class ReplicationListener {

    /**
     * With 8 loops starting at 100 ms and doubling, the longest total wait is 100+200+...+12800 =
     * 25500 ms before failing.
     */
    private static final int MAX_WAIT_LOOPS = 8;
    private static final int INITIAL_WAIT_TIME = 100;

    private Object data;

    /**
     * Constructor for a replication listener without data.
     */
    public ReplicationListener() {
        this.data = null;
    }

    /**
     * Constructor for a replication listener with data.
     */
    public ReplicationListener(Object data) {
        this.data = data;
    }

    /**
     * Get the data used during replication.
     */
    public Object getData() {
        return data;
    }

    /**
     * Check whether replication was performed successfully.
     */
    public abstract boolean isReplicated() throws ServiceException;

    /**
     * Wait for the replication to succeed or throw an exception otherwise.
     */
    public void waitForReplication()
        throws ServiceException {

        boolean replicated = false;
        int waitTime = INITIAL_WAIT_TIME;
        for (int i = 0; i < MAX_WAIT_LOOPS; i++) {
            try {
                // The first check happens only after a sleep, so even an immediate success costs
                // at least 100 ms. sleep is static; it always pauses the calling thread.
                Thread.currentThread().sleep(waitTime);
            } catch (InterruptedException ex) {
                // An interrupt ends the wait: it is printed, kept on the thread and reported.
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                throw new ServiceException("error_replication", ServiceException.UT_ERROR);
            }
            if (isReplicated()) {
                replicated = true;
                break;
            }
            waitTime += waitTime; // Double the wait time.
        }

        if (!replicated) {
            throw new ServiceException("error_replication", ServiceException.UT_ERROR);
        }
    }
}
