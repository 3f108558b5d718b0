/*
 * Callback that Task.event invokes, passing the Task itself as its argument.
 */
package auth.sdk;

public interface TaskListener {
    public abstract void taskEvent(Object task);
}
