package com.sun.ut.service.jni;

/**
 * A lock that the thread holding it may take again; it is free once
 * every getBusyFlag() has been matched by a freeBusyFlag().
 */
public class BusyFlag {

    private Thread owner;
    private int count;

    public synchronized void getBusyFlag() throws InterruptedException {
        while (owner != null && owner != Thread.currentThread()) {
            wait();
        }
        owner = Thread.currentThread();
        count++;
    }

    public synchronized void freeBusyFlag() {
        if (owner != Thread.currentThread()) {
            return;
        }
        if (--count == 0) {
            owner = null;
            notify();
        }
    }
}
