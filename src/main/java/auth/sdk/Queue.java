package auth.sdk;

import java.util.Vector;

/**
 * A queue of Tasks. Task processing is broken down
 * into two priorities: synchronous jobs are returned
 * before asynchronous ones.
 *
 * @see        Task
 * @see        JobQueue
 */
public class Queue {
    /** The vector of synchronous priority jobs */
    private Vector syncQueue = new Vector(0);
    /** The vector of asynchronous priority jobs */
    private Vector asyncQueue = new Vector(0);

    /** Low priority, an asynchronous job */
    public static final boolean LOW = false;
    /** Higher priority, a synchronous job */
    public static final boolean HIGH = true;
    /** The monitor guarding both job lists */
    private Object jobQueueLock = new Object();

    /**
     * If there are no jobs of low priority indefinitely wait.
     */
    public Task getLowPriorityJobs() {
        Task job = null;
        // Waits on the shared lock. Any put() wakes this thread, even for a sync job, and the loop
        // then re-checks the async list.
        synchronized (jobQueueLock) {
            for (; ; ) {
                try {
                    // An empty Vector throws ArrayIndexOutOfBoundsException from elementAt(0);
                    // that exception is the "no job" signal.
                    job = (Task) asyncQueue.elementAt(0);
                    asyncQueue.removeElementAt(0);

                    return job;
                } catch (ArrayIndexOutOfBoundsException e) {
                    try {
                        // Interrupts are ignored and waiting resumes.
                        jobQueueLock.wait();
                    } catch (InterruptedException x) {
                    }
                }
            }
        }
    }

    /**
     * If there are no jobs of higher priority indefinitely wait.
     */
    public Task getHighPriorityJobs() {
        Task job = null;

        synchronized (jobQueueLock) {
            for (; ; ) {
                try {
                    job = (Task) syncQueue.elementAt(0);
                    syncQueue.removeElementAt(0);

                    Log.debug("Queue: returning sync job : " + job);

                    return job;
                } catch (ArrayIndexOutOfBoundsException e) {
                    try {
                        jobQueueLock.wait();
                    } catch (InterruptedException x) {
                    }
                }
            }
        }
    }

    /**
     * Return the next Task, synchronous jobs first; wait if there is none.
     */
    public Task get() {
        // Sync jobs always come first. Async jobs are returned only when the sync list is empty,
        // so a steady flow of sync jobs holds them back.
        synchronized (jobQueueLock) {
            for (; ; ) {
                try {
                    Task job = (Task) syncQueue.elementAt(0);
                    syncQueue.removeElementAt(0);

                    Log.debug("Queue: returning sync job : " + job);

                    return job;
                } catch (ArrayIndexOutOfBoundsException e) {
                    try {
                        Task job = (Task) asyncQueue.elementAt(0);
                        asyncQueue.removeElementAt(0);

                        Log.debug("Queue: returning async job : " + job);

                        return job;
                    } catch (ArrayIndexOutOfBoundsException e2) {
                        try {
                            // wait() releases the lock so put() can add a job. On wakeup both
                            // lists are checked again.
                            jobQueueLock.wait();
                        } catch (InterruptedException x) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Add a Task to one of the job lists. Wake up any
     * thread that is waiting for jobs.
     */
    public void put(Task job) {
        // Logged before taking the lock.
        Log.debug("Queue: adding job : " + job);
        synchronized (jobQueueLock) {
            // The sync flag chooses the list. Each list is first in, first out.
            if (job.sync) {
                syncQueue.addElement(job);
            }

            else {
                asyncQueue.addElement(job);
            }

            // notifyAll rather than notify: waiters may be taking from different lists, and a
            // single notify could wake one whose list is still empty.
            jobQueueLock.notifyAll();
        }
    }
}
