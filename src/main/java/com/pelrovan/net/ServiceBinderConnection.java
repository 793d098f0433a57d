/*
 * Passes one service binder from the connection callback to a caller that blocks in takeBinder
 * until onServiceConnected delivers it. The queue holds at most one binder. takeBinder may be
 * called once per instance; a second call throws IllegalStateException, and an interrupt while
 * waiting is rethrown unchecked.
 */
package com.pelrovan.net;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceBinderConnection implements ServiceConnection
{
	boolean taken = false;
	private final LinkedBlockingQueue<IBinder> binderQueue;

	public void onServiceConnected ( ComponentName className, IBinder service )
	{
		try
		{
			binderQueue.put(service);
		}
		catch ( InterruptedException e )
		{
		}
	}

	public void onServiceDisconnected ( ComponentName className )
	{
	}

	public IBinder takeBinder ()
	{
		if ( taken ) throw new IllegalStateException();
		taken = true;
		try
		{
			return binderQueue.take();
		}
		catch ( InterruptedException e )
		{
			throw ServiceBinderConnection.<RuntimeException>sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow ( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}

	public ServiceBinderConnection ()
	{
		binderQueue = new LinkedBlockingQueue<IBinder>(1);
	}
}
