package auth.sdk;

import java.lang.reflect.Method;

/**
 * A JobQueue executes the event() method associated with a Task object.
 */
public class JobQueue implements Runnable {
    /**
     * Shared between submitting threads and the single worker thread.
     */
    private Queue jobs = new Queue();

    /**
     * The constructor sets up a new Thread and starts it.
     *
     * @param queueName   a String containing the name of the thread to
     * 					  associate with this JobQueue
     * @see   JobQueue#run
     */
    public JobQueue(String queueName) {
        // Starts in the constructor and loops forever. The thread inherits daemon status from the
        // thread that creates the queue.
        Thread queueThread = new Thread(this, queueName);
        queueThread.start();
    }

    /**
     * Run the event of each queued Task and wake the waiters
     * of synchronous Tasks.
     */
    public void run() {
        for (; ; ) {
            Task t = jobs.get();
            t.event();
            // Notifies on the task's own monitor, the same object a synchronous submit() waits on.
            synchronized (t) {
                if (t.sync) t.notifyAll();
            }
        }
    }

    /**
     * Add some work to do.  Call the event method.
     *
     * @param      obj  the object receiving the method event call
     * @param      who  the object creating the event
     * @param      action the method to executed
     * @param      params the parameters for the optional method
     * @param      sync true=synchronous call
     * @exception  Exception the exception recorded by a synchronous job.
     */
    public Object submit(TaskListener obj, Object who, Method action,
                         Object params[], boolean sync)
            throws Exception {
        JobQueueEntry job = new JobQueueEntry(obj, who, action, params, sync);

        // Add the target to the Queue
        jobs.put(job);

        // If asynchronous, we are done
        if (!job.sync) return null;

        // Synchronous..wait for completion
        synchronized (job) { // wait for finish

            // Protect the potential extra-awake
            while (!job.done) {
                try {
                    // The loop re-checks done, so waking before the job finishes just waits again.
                    job.wait();
                } catch (InterruptedException x) {
                    // An interrupt is logged and waiting continues; submit() never returns early.
                    Log.unexpectedError("JobQueue.submit: " + x);
                }
            }

            // Rethrows the job's recorded exception in the submitter's thread.
            if (job.exception != null) throw job.exception;
        }

        return job.result;
    } // end submit()
}
