/*
 * Carries a parameter and a sync flag to a listener; event notifies that listener, and destroy
 * detaches it so later events are dropped.
 */
package auth.sdk;

public class Task {

    TaskListener listener;

    public boolean sync;
    public Object param;

    // constructors
    public Task(TaskListener l, Object p, boolean s) {
	sync = s;
	param = p;
	listener = l;
    }

    public void event() {
	if (listener != null)
	    listener.taskEvent(this);
    }

    public void destroy() {
	listener = null;
	param = null;
    }
}
