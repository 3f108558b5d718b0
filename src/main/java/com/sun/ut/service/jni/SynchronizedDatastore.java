package com.sun.ut.service.jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Thin wrapper class around concrete datastore. 
 * Uses java.lang.reflect.Proxy methods to invoke
 * all methods of concrete class to make it synchronized
 * by use of a BusyFlag.
 */
public final class SynchronizedDatastore implements InvocationHandler
{
	
	private Datastore ds;
    private BusyFlag lock;

    /**
     * Use factory method to get synchronized dynamic proxy
     * of concrete Datastore implementation
     * @param ds Instance of a Datastore implementation
     * @return Synchronized dynamic proxy
     */
    public static Datastore newInstance(Datastore ds)
    {
    	 // The proxy implements every interface of the concrete class, so any of those interfaces
    	 // can be cast from it, not just Datastore.
    	 return (Datastore) Proxy.newProxyInstance(
    			 ds.getClass().getClassLoader(),				
    			 ds.getClass().getInterfaces(),
                 new SynchronizedDatastore(ds));
    }
    
    /**
     * Private constructor to create new instance of synchronized dynamic
     * proxy. The instance is created in the static factory method.
     * @param ds Concrete implementation instance.
     */
    private SynchronizedDatastore(Datastore ds) 
    {
	    this.ds = ds;
	    // Each proxy owns its own flag, so two proxies around the same store do not exclude each
	    // other.
	    this.lock = new BusyFlag();
    }



	/* 
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 * All calls to the proxy's methods are routed to this method, which
	 * forwards them to the concrete Datastore while holding the busy flag,
	 * so that every method of the wrapped instance is synchronized.
	 */
	public Object invoke(Object obj, Method method, Object[] args) throws Throwable 
	{
		Object result;
	    try
	    {
	    	// Acquiring inside the try means freeBusyFlag in finally runs even if acquiring
	    	// throws.
	    	this.lock.getBusyFlag();
	    	result = method.invoke(ds, args);
	    } 
	    catch (InvocationTargetException ite) 
	    {
	    	// Rethrows the exception the datastore method itself raised, so callers see a
	    	// ServiceException rather than the reflection wrapper.
	    	throw ite.getCause();
	    } 
	    finally 
	    {
	    	// Released on every path, including exceptions, so a failed call never leaves the flag
	    	// held.
	    	this.lock.freeBusyFlag();
	    }
	    return result;
	}

}
