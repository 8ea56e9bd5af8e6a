/*
 * Binder stub base for IGoogleCertificatesApi. asInterface turns an IBinder into that interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesApiStub extends BinderStub implements IGoogleCertificatesApi {

    /**
     * A null binder gives null. When the binder is local and implements the interface, it is
     * returned as is. Otherwise it is wrapped in a GoogleCertificatesApiProxy. The descriptor
     * string must match the one passed to super.
     */
    public static IGoogleCertificatesApi asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        } else {
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            if (localInterface instanceof IGoogleCertificatesApi) {
                return (IGoogleCertificatesApi) localInterface;
            } else {
                return new GoogleCertificatesApiProxy(iBinder);
            }
        }
    }

    protected GoogleCertificatesApiStub() {
        super("com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

}
