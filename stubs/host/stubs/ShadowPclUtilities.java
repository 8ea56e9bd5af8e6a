/*
 * Stand-in for the native side of PclUtilities: decodes the discovery datagram that an IP terminal
 * broadcasts, a list of tag-length-value fields (tag 1 the host name, tag 2 the 6-byte MAC).
 */
package stubs;

import com.alnolix.pclutilities.PclUtilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PclUtilities.class)
public class ShadowPclUtilities {

    static final int TAG_NAME = 1;
    static final int TAG_MAC = 2;

    @Implementation
    protected boolean decodeBroadcastNetworkResponseC(byte[] in, int inSize, byte[] hostname, int hostnameSize,
                                                      byte[] mac, int macSize) {
        boolean name = false, address = false;
        for (int i = 0; i + 2 <= inSize; ) {
            int tag = in[i] & 0xFF, length = in[i + 1] & 0xFF;
            if (i + 2 + length > inSize)
                return false;
            if (tag == TAG_NAME && length <= hostnameSize) {
                System.arraycopy(in, i + 2, hostname, 0, length);
                name = true;
            } else if (tag == TAG_MAC && length == macSize) {
                System.arraycopy(in, i + 2, mac, 0, length);
                address = true;
            }
            i += 2 + length;
        }
        return name && address;
    }
}
