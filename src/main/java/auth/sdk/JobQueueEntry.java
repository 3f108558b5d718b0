package auth.sdk;

import java.lang.reflect.Method;

/**
 * A Task carrying a method call for the JobQueue, with its result.
 *
 * @see Task
 * @see JobQueue
 */
public class JobQueueEntry extends Task {
    public Method method;
    public Object[] args;
    public Object result = null;
    /**
     * A synchronous submit() waits on this entry until done is true. It then throws exception if
     * that is non-null, otherwise it returns result.
     */
    public boolean done = false;
    public Exception exception = null;

    /**
     * Construct a JobQueueEntry type .
     *
     * @param      obj    Object who is listening
     * @param      who    the object creating the event
     * @param      meth   the method to execute
     * @param      args   the arguments to the method
     * @param      sync   synchronous event call
     */
    public JobQueueEntry(TaskListener obj, Object who, Method meth, Object[] args,
                         boolean sync) {
        // Task keeps the listener, creator and sync flag. The sync flag picks the queue list and
        // whether submit() waits.
        super(obj, who, sync);
        this.method = meth;
        this.args = args;
    }

    /**
     * toString methods lists the Task data along with the done flag.
     */
    public String toString() {
        return super.toString() + ",done = " + done;
    }
}
