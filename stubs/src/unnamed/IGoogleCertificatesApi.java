/*
 * Stand-in for the services library's certificate-check interface (no methods are called).
 */
package unnamed;

import android.os.IInterface;

public interface IGoogleCertificatesApi extends IInterface {
}
