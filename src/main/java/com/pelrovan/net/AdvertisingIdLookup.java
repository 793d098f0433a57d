/*
 * Reads the device's advertising ID by binding Google Play services' identifier service and making
 * one raw binder call. It writes the interface token, sends transaction 1 and reads back a string.
 * forContext refuses the main thread and throws if the Play services package is missing or cannot
 * be bound. It always unbinds once the read finishes or fails, and the ID is then available
 * through getId.
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads the advertising ID from Google Play services' advertising ID service over its binder.
 */
public class AdvertisingIdLookup {

    static final String SERVICE_PACKAGE = "com.google.android.gms";
    static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * The transaction code that the advertising ID interface answers with the ID string.
     */
    static final int GET_ID = 1;

    private final String id;

    private AdvertisingIdLookup(String id) {
        this.id = id;
    }

    /**
     * Binds the service, reads the ID and unbinds. Throws where Play services are absent, and on
     * the main thread, which would wait forever for its own connection callback.
     */
    public static AdvertisingIdLookup forContext(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("The advertising ID can't be read on the main thread");
        }
        // Throws PackageManager.NameNotFoundException when the Play services package is not
        // installed, before any bind is tried.
        context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);

        ServiceBinderConnection connection = new ServiceBinderConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // bindService returns false when no service matches the action within that package.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services' advertising ID service can't be bound");
        }
        try {
            // The binder comes from the connection callback, which Android delivers on the main
            // thread. That is why this code must run on a different thread.
            return new AdvertisingIdLookup(readId(connection.takeBinder()));
        } finally {
            // The finally block unbinds even when the read or the wait throws, so the connection
            // is never left bound.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this token against its interface descriptor before acting on the
            // call.
            data.writeInterfaceToken(SERVICE_INTERFACE);
            binder.transact(GET_ID, data, reply, 0);
            // readException rethrows an exception that the service wrote into the reply, before
            // the ID string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getId() {
        return id;
    }
}
