/*
 * Stand-in for Google Play services' advertising ID service, which a device has and a Robolectric
 * run doesn't: a Binder that answers the ID call with a fixed ID, registered for the intent that
 * AdvertisingIdLookup binds.
 */
package playservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {
    static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final int GET_ID = 1;

    final String id;

    public AdvertisingIdService(String id) {
        this.id = id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != GET_ID) {
            // Only the ID call is answered here. The real service also answers the
            // limit-ad-tracking query, which in this stub goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }

    /** Makes Play services present in this run, its advertising ID service answering with id. */
    public static void install(Application app, String id) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, PACKAGE + ".ads.identifier.service.AdvertisingIdService"), new AdvertisingIdService(id));
    }
}
