package com.sun.ut.service.jni;

/**
 * Provides the shared, synchronized Datastore instance backed by the native
 * implementation.
 */
public final class DatastoreFactory {

    /**
     * Created lazily on first request and shared by every caller afterwards.
     */
    private static Datastore theDatastore;

    /**
     * Returns the Datastore instance for the underlying service
     * 
     * @return the Datastore instance
     */
    public static synchronized Datastore getDatastore() {
        // Safe to check without extra locking because the method itself is synchronized.
        if (theDatastore == null) {
            // The native implementation is wrapped so all callers share one synchronized view.
            theDatastore = SynchronizedDatastore.newInstance(new NativeDatastore());
        }
        return theDatastore;
    }

    /* Suppress default constructor for noninstantiability */
    private DatastoreFactory() {
    }
}
