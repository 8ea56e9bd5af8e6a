/*
 * Stand-in for the services library's proxy to a remote certificate-check binder.
 */
package unnamed;

import android.os.IBinder;

public class GoogleCertificatesApiProxy implements IGoogleCertificatesApi {
    public final IBinder remote;

    public GoogleCertificatesApiProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
