/*
 * Stand-in for the native side of SendConnectIpTerminals: encodes the connect request that the
 * phone sends to an IP terminal as tag-length-value fields (1 name, 2 MAC, 3 phone IPv4, 4 SSL).
 */
package stubs;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

@Implements(className = "com.alnolix.pclservice.SendConnectIpTerminals")
public class ShadowSendConnectIpTerminals {

    @Implementation
    protected boolean encodeConnectRequestC(int ip, byte[] name, int nameLength, byte[] mac, int macLength, int ssl,
                                            byte[] request, int[] length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, ShadowPclUtilities.TAG_NAME, name, nameLength);
        field(out, ShadowPclUtilities.TAG_MAC, mac, macLength);
        field(out, 3, new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)}, 4);
        field(out, 4, new byte[]{(byte) ssl}, 1);
        byte[] encoded = out.toByteArray();
        if (encoded.length > request.length || nameLength > 255)
            return false;
        System.arraycopy(encoded, 0, request, 0, encoded.length);
        length[0] = encoded.length;
        return true;
    }

    private static void field(ByteArrayOutputStream out, int tag, byte[] value, int length) {
        out.write(tag);
        out.write(length);
        out.write(value, 0, length);
    }
}
