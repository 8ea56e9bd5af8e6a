/*
 * Validates a server's TLS certificate chain in two stages. First, every trust manager from the
 * platform's default TrustManagerFactory must accept the chain. Then the public key of the chain's
 * first certificate must equal the public key of one embedded PEM certificate. The variant field,
 * assigned directly or through setVariant, chooses which embedded certificate is parsed; it is
 * read afresh on every checkServerTrusted call. Keys are compared as Base64 text of their encoded
 * form with line breaks stripped, and both sides go through the same normalisation. Client chains
 * are not examined, and no accepted-issuer list is supplied.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that runs the platform checks and then pins the server's
 * public key to one of several embedded certificates, chosen by the variant.
 */
public final class PinnedTrustManager implements X509TrustManager {

    /**
     * Selects the pinned certificate. A new instance starts at 0, which picks the first embedded
     * certificate; 2, 3 and 4 pick their own branches, and any other value, such as 1 or -1, falls
     * through to the last branch. The field is public and is read on each server check, so a new
     * value applies to the next check without building another instance.
     */
    public int variant;

    /**
     * Has the same effect as assigning the public variant field directly; no range check is made,
     * so out-of-range values land in the last branch of the selection below.
     */
    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Returns without inspecting the chain or authType, so this class never rejects a client
     * chain.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * The chain is trusted only when it passes the platform trust managers for the given authType
     * and its first certificate carries the same public key as the pinned certificate chosen by
     * variant.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        // Null input is rejected with IllegalArgumentException, which is unchecked, before any
        // platform check runs; callers that catch only CertificateException will not catch it.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        // An array length cannot be negative, so this test only catches a zero-length chain, which
        // would otherwise fail later at chain[0] with an index error.
        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // Platform stage: each trust manager returned by the factory must accept the chain for
        // this authType. The first one that throws ends the method, so the pin check below runs
        // only for chains the platform already trusts.
        try {
            // If the "X509" algorithm is not available, NoSuchAlgorithmException is raised here
            // and converted by the catch below like any other failure in this block.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // Passing a null KeyStore makes the factory load the platform's default trust store,
            // so the chain is judged against the system-installed root certificates.
            tmf.init((KeyStore) null);
            TrustManager[] arrayOfTrustManager = tmf.getTrustManagers();
            // The cast assumes every returned manager is an X509TrustManager; a ClassCastException
            // is wrapped by the catch below along with any other exception.
            for (TrustManager arrayOfTrustManagerItem : arrayOfTrustManager) {
                ((X509TrustManager) arrayOfTrustManagerItem).checkServerTrusted(chain, authType);
            }
        }
        catch (Exception localException)
        {
            // Wrapping turns every failure of the platform stage, unchecked ones included, into
            // the checked CertificateException this method declares, and keeps the original
            // exception as the cause.
            throw new CertificateException(localException);
        }

        // Only the first certificate is pinned, which is normally the server's own certificate.
        // The cast requires an RSA key: a server presenting any other key type raises
        // ClassCastException here, outside the try, so that exception is not converted to
        // CertificateException.
        RSAPublicKey pubKey = (RSAPublicKey) chain[0].getPublicKey();
        // getEncoded gives the key's standard X.509 SubjectPublicKeyInfo encoding. Two
        // certificates with different serials, dates or issuers therefore still match when they
        // carry the same key. Base64.DEFAULT inserts line breaks into long output.
        String encoded = Base64.encodeToString(pubKey.getEncoded(), Base64.DEFAULT);
        String encoded_key = encoded.replace("\n", "");

        // The stream is assigned once, from the PEM text chosen by variant, and is consumed by the
        // certificate parse below.
        InputStream inStream;

        // The nested conditionals select a PEM block by variant. The test order is 0, 2, 3, 4, and
        // anything else reaches the final block. getBytes uses the platform default charset, which
        // is harmless here because the PEM text is plain ASCII.
        inStream = new ByteArrayInputStream(variant == 0 ?
            ("-----BEGIN CERTIFICATE-----\n" +
                "MIIFVzCCBD+gAwIBAgIQMz5HbMU2YXGViF6RtuFyaTANBgkqhkiG9w0BAQsFADB3\n" +
                "MQswCQYDVQQGEwJVUzEdMBsGA1UEChMUU3ltYW50ZWMgQ29ycG9yYXRpb24xHzAd\n" +
                "BgNVBAsTFlN5bWFudGVjIFRydXN0IE5ldHdvcmsxKDAmBgNVBAMTH1N5bWFudGVj\n" +
                "IENsYXNzIDMgRVYgU1NMIENBIC0gRzMwHhcNMTQwNTIwMDAwMDAwWhcNMTYwNTIw\n" +
                "MjM1OTU5WjCB6DETMBEGCysGAQQBgjc8AgEDEwJJVDEdMBsGA1UEDxMUUHJpdmF0\n" +
                "ZSBPcmdhbml6YXRpb24xFDASBgNVBAUTCzA0MTA3MDYwOTY2MQswCQYDVQQGEwJJ\n" +
                "VDEOMAwGA1UEEQwFMjAxNDUxDzANBgNVBAgMBk1pbGFubzEPMA0GA1UEBwwGTWls\n" +
                "YW5vMRowGAYDVQQJDBFDb3JzbyBTZW1waW9uZSA1NTEXMBUGA1UECgwOQ2FydGFT\n" +
                "aSBTLnAuQS4xDDAKBgNVBAsMA0lDVDEaMBgGA1UEAwwRc3RnbTJiLmNhcnRhc2ku\n" +
                "aXQwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC7cSB9LT0djJ9OgRql\n" +
                "NvZY6WbJsGczPaKW3O42/DPkZYGOUyeMlBwku0hnTbIWRG+P2g4cPcQygxa7YFhp\n" +
                "T4PjvUwKH3RsETvxlua7An9R0ZNlatxU26yadKdfwxlAPJEzDhynByKMgjgXFg9U\n" +
                "UBrpMHtJsZqu44CCxNkbOhrwhA5kQptGwjUQDgbQouFaT5x58mMA6bXE1O8TETq6\n" +
                "HiRlQIabTBF2bt8V9Hi3+Yl21HKA2OyVucFQu+Oo8Pcx8gXjYuRI9RRL0n+SM/hU\n" +
                "wu8MyduGe16jhSiNXCu/+5sastWohQ/X0e0UQkwQx5PtXtwST42kg3DeDembqB4p\n" +
                "NXXbAgMBAAGjggFrMIIBZzAcBgNVHREEFTATghFzdGdtMmIuY2FydGFzaS5pdDAJ\n" +
                "BgNVHRMEAjAAMA4GA1UdDwEB/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYI\n" +
                "KwYBBQUHAwIwZgYDVR0gBF8wXTBbBgtghkgBhvhFAQcXBjBMMCMGCCsGAQUFBwIB\n" +
                "FhdodHRwczovL2Quc3ltY2IuY29tL2NwczAlBggrBgEFBQcCAjAZGhdodHRwczov\n" +
                "L2Quc3ltY2IuY29tL3JwYTAfBgNVHSMEGDAWgBQBWavn3ToLWaZkY9bPIAdX1ZHn\n" +
                "ajArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vc3Iuc3ltY2IuY29tL3NyLmNybDBX\n" +
                "BggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9zci5zeW1jZC5jb20w\n" +
                "JgYIKwYBBQUHMAKGGmh0dHA6Ly9zci5zeW1jYi5jb20vc3IuY3J0MA0GCSqGSIb3\n" +
                "DQEBCwUAA4IBAQBmJAzEt6lCxflRGW+EhOosW2xlVXoyz92JMX1uWP7x7zSBkj7S\n" +
                "gWTC2z2dSVU+FfYPq0E61bhedozdEdCKQWfGJUNcaNj/qulX9z6Lc8lnjv0KEx4X\n" +
                "5TbqKGupqnTWSZmtIQ2kJYTNSTRk6adWVHsN2umrRBAjvUq27UGqAEaKupbAhizg\n" +
                "2xslL2ZrwIbLS1NDqkG4EoygreatmQ2SxcyPGMJ53i5eENO58Sj6GpkU5Vqu8XD5\n" +
                "UNs4wyJwt9760TbqsaJAsK3SX+oZUpwPSsGQfrH5Z8zw+9CDknctvw/UxlTMXgtN\n" +
                "9yKKHptgOxoSj6/rIk8LitpbwGGE7nd7+a8B\n" +
                "-----END CERTIFICATE-----").getBytes() :
            variant == 2 ?
            ("-----BEGIN CERTIFICATE-----\n" +
                "MIIGfjCCBWagAwIBAgIQCc2sCQp3Xxuj98qAwF679DANBgkqhkiG9w0BAQsFADB3\n" +
                "MQswCQYDVQQGEwJVUzEdMBsGA1UEChMUU3ltYW50ZWMgQ29ycG9yYXRpb24xHzAd\n" +
                "BgNVBAsTFlN5bWFudGVjIFRydXN0IE5ldHdvcmsxKDAmBgNVBAMTH1N5bWFudGVj\n" +
                "IENsYXNzIDMgRVYgU1NMIENBIC0gRzMwHhcNMTcwNTE1MDAwMDAwWhcNMTgwNTIy\n" +
                "MjM1OTU5WjCB/zETMBEGCysGAQQBgjc8AgEDEwJJVDEXMBUGCysGAQQBgjc8AgEC\n" +
                "DAZNaWxhbm8xHTAbBgNVBA8TFFByaXZhdGUgT3JnYW5pemF0aW9uMRUwEwYDVQQF\n" +
                "EwxNSSAtIDE3MjU4OTgxCzAJBgNVBAYTAklUMQ4wDAYDVQQRDAUyMDE0NTEPMA0G\n" +
                "A1UECAwGTWlsYW5vMQ8wDQYDVQQHDAZNaWxhbm8xGjAYBgNVBAkMEUNvcnNvIFNl\n" +
                "bXBpb25lIDU1MRcwFQYDVQQKDA5DYXJ0YVNpIFMucC5BLjEMMAoGA1UECwwDSUNU\n" +
                "MRcwFQYDVQQDDA5tMmIuY2FydGFzaS5pdDCCASIwDQYJKoZIhvcNAQEBBQADggEP\n" +
                "ADCCAQoCggEBAMsz/lpFJLHO3jimSqO2zjMTFpETHgyF+jolm3EaSTIqk05oM6Ot\n" +
                "szulLJ9+b8pGz6DcHNwkkejdVqJ7GJUjRyMjIWCLqooRBeyhLjIqvpzB+gln0c2B\n" +
                "1po85Z3UrBf6GEvn3/A90rRt8m07iMKfKI2lfnbYQgqcEk6ESa/Ry7SFQP2iBwEd\n" +
                "72ToqX1jWZ+IBOc0e94bwPcS+HWBK/6UTgppxI5NF8+kBHwqGnvcOBkbBmScTP9l\n" +
                "x7/anhsy285EDlIycrr8ifWv8u+vZNwxXpDb3jHrxAGTDn7XUFsnAMC4S4/GvSTx\n" +
                "3Um+9IVHxkeqL629V3HJJz7XvlzsvatmLbcCAwEAAaOCAnswggJ3MBkGA1UdEQQS\n" +
                "MBCCDm0yYi5jYXJ0YXNpLml0MAkGA1UdEwQCMAAwDgYDVR0PAQH/BAQDAgWgMB0G\n" +
                "A1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjBvBgNVHSAEaDBmMFsGC2CGSAGG\n" +
                "+EUBBxcGMEwwIwYIKwYBBQUHAgEWF2h0dHBzOi8vZC5zeW1jYi5jb20vY3BzMCUG\n" +
                "CCsGAQUFBwICMBkMF2h0dHBzOi8vZC5zeW1jYi5jb20vcnBhMAcGBWeBDAEBMB8G\n" +
                "A1UdIwQYMBaAFAFZq+fdOgtZpmRj1s8gB1fVkedqMCsGA1UdHwQkMCIwIKAeoByG\n" +
                "Gmh0dHA6Ly9zci5zeW1jYi5jb20vc3IuY3JsMFcGCCsGAQUFBwEBBEswSTAfBggr\n" +
                "BgEFBQcwAYYTaHR0cDovL3NyLnN5bWNkLmNvbTAmBggrBgEFBQcwAoYaaHR0cDov\n" +
                "L3NyLnN5bWNiLmNvbS9zci5jcnQwggEGBgorBgEEAdZ5AgQCBIH3BIH0APIAdwDd\n" +
                "6x0reg1PpiCLga2BaHB+Lo6dAdVciI09EcTNtuy+zAAAAVwLjSfAAAAEAwBIMEYC\n" +
                "IQDKtyIagZP9zeBMNYZvtlyYW2gQQuJcd8g5VRCnT7GkBwIhAIdxNm4//j2KbUDF\n" +
                "AA9/Kg5tTxxNRL+R+EqQtVRGDmhiAHcApLkJkLQYWBSHuxOizGdwCjw1mAT5G9+4\n" +
                "43fNDsgN3BAAAAFcC40n8AAABAMASDBGAiEApvHEKSL5gOaqU5We+jn+aTe4Yls2\n" +
                "/Vv1oYoyvAZuDI8CIQCgXz/VoZe4IAULswXtBpAwUbsRuiv2uIxb1onttteMBzAN\n" +
                "BgkqhkiG9w0BAQsFAAOCAQEAvY4UobIgkp4o7eVg8CCmOAFv3EIvDgAUT9L+wL2+\n" +
                "j1RZVGSfmPPoBLPy8RognjTNfJ6r4o2poEj+v5C1IG+5aMAybgR3D7UAbeEbXY+I\n" +
                "O0gL/h5T0KEAnbaxZHUnrK7Opn3L4TV0H6VwcQHM0emFrMbf2dP6OMlb9GyKSsLc\n" +
                "lxjK/sGfTuwI+y/9pR09L5shbQgA/Rlazvvhs0EPWBO0kYBh8uoo3HB4jOLS+RVo\n" +
                "aOkGtrgqbTncYNaPphq7/tkXSq3GxFDOs5CnD3aLtFkAHa4bcZWM4lIr7wKTHzWA\n" +
                "gQ0j7sfVbdEAwWz4YbrZlyDOhCnfqbZGAMFv/XdHn2Fv9Q==\n" +
                "-----END CERTIFICATE-----").getBytes() :
            variant == 3 ?
            ("-----BEGIN CERTIFICATE-----\n" +
                "MIIG1TCCBb2gAwIBAgIQQrsihlUz+z4vyNn8EmrBvTANBgkqhkiG9w0BAQsFADBB\n" +
                "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMdGhhd3RlLCBJbmMuMRswGQYDVQQDExJ0\n" +
                "aGF3dGUgU1NMIENBIC0gRzIwHhcNMTYxMDE0MDAwMDAwWhcNMTkxMDE0MjM1OTU5\n" +
                "WjCBmTELMAkGA1UEBhMCSVQxDzANBgNVBAgMBk1pbGFubzEeMBwGA1UEBwwVQ0VS\n" +
                "TlVTQ08gU1VMIE5BVklHTElPMR8wHQYDVQQKDBZJbmdlbmljbyBJdGFsaWEgUy5w\n" +
                "LkEuMR0wGwYDVQQLDBRCdXNpbmVzcyBEZXZlbG9wbWVudDEZMBcGA1UEAwwQbXBv\n" +
                "cy5pbmdlbmljby5pdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALZT\n" +
                "+yP4Pz92Ug8QlgotOXdGDwt+nRsP2KrVbgWim9blxvVaDe92vnWLNkDMEJQ1zU1M\n" +
                "XGVj17B59gr4xMbLDrLkZ51+6OUiMTH1tMuu5aJCQjhz4oQ+emlWHOjWs76GzX91\n" +
                "SREzlfC5aZdzf2MmSWzQaddqkI+XCAa5wX2NFh8301KtE5IKWHD0hWMmNpbwuc5Z\n" +
                "/sS4OpaJrEoh3Oe5Jb6msKEsxzUuICWuikdKddzfjqer96oyrTP459VzXKHcqbJ5\n" +
                "WXvhsnZjoPBDirdHcOozHNQ/eycRbpcdjcLzrUdlbUhtsXkZjKXsWVi9nKKud/2g\n" +
                "OmZlzrmLno8F+Vs4JCcCAwEAAaOCA24wggNqMBsGA1UdEQQUMBKCEG1wb3MuaW5n\n" +
                "ZW5pY28uaXQwCQYDVR0TBAIwADBuBgNVHSAEZzBlMGMGBmeBDAECAjBZMCYGCCsG\n" +
                "AQUFBwIBFhpodHRwczovL3d3dy50aGF3dGUuY29tL2NwczAvBggrBgEFBQcCAjAj\n" +
                "DCFodHRwczovL3d3dy50aGF3dGUuY29tL3JlcG9zaXRvcnkwDgYDVR0PAQH/BAQD\n" +
                "AgWgMB8GA1UdIwQYMBaAFMJPSFf80U+awF04fQ4F29kutVJgMCsGA1UdHwQkMCIw\n" +
                "IKAeoByGGmh0dHA6Ly90ai5zeW1jYi5jb20vdGouY3JsMB0GA1UdJQQWMBQGCCsG\n" +
                "AQUFBwMBBggrBgEFBQcDAjBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0\n" +
                "dHA6Ly90ai5zeW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly90ai5zeW1jYi5j\n" +
                "b20vdGouY3J0MIIB+AYKKwYBBAHWeQIEAgSCAegEggHkAeIAdwDd6x0reg1PpiCL\n" +
                "ga2BaHB+Lo6dAdVciI09EcTNtuy+zAAAAVfEPl2pAAAEAwBIMEYCIQD4Vy/s7gGF\n" +
                "TFVUo5+0yywnp17qZc69a7gmHZH05y6F8wIhAIkN+tROPNN5VigaATsZ6ejspNL6\n" +
                "QXfBHwz4ZfPDOHkvAHYAaPaY+B9kgr46jO65KB1M/HFRXWeT1ETRCmesu09P+8QA\n" +
                "AAFXxD5dxgAABAMARzBFAiEAgbpEVhl0MXxWrzRGYowi+CVSNKBCYJWcPYx+kzko\n" +
                "9nYCICVUgb47SujzWjb5zyTe++jxtNV01qm/mOubTPptjD39AHYA7ku9t3XOYLrh\n" +
                "Qmkfq+GeZqMPfl+wctiDAMR7iXqo/csAAAFXxD5f+gAABAMARzBFAiEA/hx16yC+\n" +
                "FORTUuO7kSjdhbiZH+utuF/UWZcxQI4rkJICIFUr0kMAdR5lu9kwB1J6bUwvMeFK\n" +
                "YbRDyStpQRCHiqjwAHcAvHjh38X2PGhGSTNNoQ+hXwl5aSAJwIG08/aRfz7ZuKUA\n" +
                "AAFXxD5ekgAABAMASDBGAiEAiJuAvTZ/58lGyQfyTEUe6611bbHmhzs8VGNWiYhK\n" +
                "6YICIQCb0WYmR5BfUzUyhdJGZfCyeyqMiBeekF5N+tc4JyL6BzANBgkqhkiG9w0B\n" +
                "AQsFAAOCAQEAG79apx3Ccq7albJq3hFzyLkn/p/s8RMtAUFHOpiV1AThpmJdN151\n" +
                "G8KmcNQxD5eximkKXXolUDDCPMPrwg2qNFaH3IJsZ0HgPcGVIxh5nK7wRP2crGIB\n" +
                "rkrcGtw3bVLoTw6jlBtjpTAwpfoviA/2wq2bkerAKUOuxTzrq8LxXgQuPFCwo600\n" +
                "nhrlsj3mNuiYIPDpD1skhjYJ2iOFRNJrMb/4HAtbJv4OMuTa4836CvDwXxsGZqpa\n" +
                "uQufBRJMsilOGzFvjHztOe8g2e4iNzWQ2BhFQkLx/6L5KIcNbwef+nAfPaNQPDTp\n" +
                "cS7+QHeDrsDdzacpSAs6VbLDQCXOJFiy2A==\n" +
                "-----END CERTIFICATE-----").getBytes() :
            variant == 4 ?
            ("-----BEGIN CERTIFICATE-----\n" +
                "MIIGVzCCBT+gAwIBAgIQRH/l9mXflLZ4Yc+iHB0rGDANBgkqhkiG9w0BAQsFADBB\n" +
                "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMdGhhd3RlLCBJbmMuMRswGQYDVQQDExJ0\n" +
                "aGF3dGUgU1NMIENBIC0gRzIwHhcNMTYwMzE0MDAwMDAwWhcNMTgwMzE0MjM1OTU5\n" +
                "WjCBjDELMAkGA1UEBhMCSVQxDzANBgNVBAgTBlBhZG92YTEPMA0GA1UEBxQGUGFk\n" +
                "b3ZhMSMwIQYDVQQKFBpDb25zb3J6aW8gVHJpdmVuZXRvIFMucC5BLjEeMBwGA1UE\n" +
                "CxQVU2ljdXJlenphIEluZm9ybWF0aWNhMRYwFAYDVQQDFA0qLmNvbnN0cml2Lml0\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwNrRKfno19jDUBNhP0a1\n" +
                "Rv9Q6Y6uwKq+9DcXNPLOnJcljv8nhEkRjv7mR3SG7nORrvn6vjt8RRg0+gJY98oq\n" +
                "4n/KJ+UYLAKGO/cCZblwPR/n8kKWo5mSfSfxaT0mdTkJdZLA4sSYSvQLwZ+F6Taq\n" +
                "DCMCB3fu0mve/f57ohfwetYf5YV2fU6vArfstOSQqnDVMCnA0u71u/ATahNvuRgc\n" +
                "43uX0iK6bobSESRSwVmkkmSRColWWJEs8C1GJ3tIiRyZaTU0dwQHtqlpTwURMoEV\n" +
                "oChPDBRM9SgV5/836ut1Q4Bant7QRFFD+fry+pfOhgdYFmtHwKA9z0OKzRbDogGL\n" +
                "wQIDAQABo4IC/TCCAvkwJQYDVR0RBB4wHIINKi5jb25zdHJpdi5pdIILY29uc3Ry\n" +
                "aXYuaXQwCQYDVR0TBAIwADBuBgNVHSAEZzBlMGMGBmeBDAECAjBZMCYGCCsGAQUF\n" +
                "BwIBFhpodHRwczovL3d3dy50aGF3dGUuY29tL2NwczAvBggrBgEFBQcCAjAjDCFo\n" +
                "dHRwczovL3d3dy50aGF3dGUuY29tL3JlcG9zaXRvcnkwDgYDVR0PAQH/BAQDAgWg\n" +
                "MB8GA1UdIwQYMBaAFMJPSFf80U+awF04fQ4F29kutVJgMCsGA1UdHwQkMCIwIKAe\n" +
                "oByGGmh0dHA6Ly90ai5zeW1jYi5jb20vdGouY3JsMB0GA1UdJQQWMBQGCCsGAQUF\n" +
                "BwMBBggrBgEFBQcDAjBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6\n" +
                "Ly90ai5zeW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly90ai5zeW1jYi5jb20v\n" +
                "dGouY3J0MIIBfQYKKwYBBAHWeQIEAgSCAW0EggFpAWcAdQDd6x0reg1PpiCLga2B\n" +
                "aHB+Lo6dAdVciI09EcTNtuy+zAAAAVN0epIrAAAEAwBGMEQCIAtASlIMqZWUDW1h\n" +
                "/ArkOQdL54GkY+4Q5xHUuqRH7VmNAiAjDGOXdkT8l429TwSQwhCZUpxfsS0VCWb5\n" +
                "XarovwEmAgB2AKS5CZC0GFgUh7sTosxncAo8NZgE+RvfuON3zQ7IDdwQAAABU3R6\n" +
                "klkAAAQDAEcwRQIgKuAPgRs1AjnkpyHjSelCPPWFvoey41nzVHuPGjptptgCIQD8\n" +
                "tn+tlJBKjiLJN3D89/SP73pyn483jVxPj+jkClUQlwB2AGj2mPgfZIK+OozuuSgd\n" +
                "TPxxUV1nk9RE0QpnrLtPT/vEAAABU3R6kkEAAAQDAEcwRQIgTffpK4YBU+s8g0J7\n" +
                "7Z3HBF84jRu21e10oBf/aSEUDzQCIQC5RQwSfAPUe2jla2ecLyO9L3J8TXcTEFKQ\n" +
                "YpJxGOEYHjANBgkqhkiG9w0BAQsFAAOCAQEAHx7SjdzvMcVCQYeqNU1kEvSEI/Ar\n" +
                "oGdpT08bqnOD6ihTssewcufaJp0gHGr2N8LPcsZy+53O60qy/24G2KE62bGyhmMF\n" +
                "fel08KCvuyHfrnXYsgFtZ/AfIijKJsEDaMn1MYuckCWXYbxkwsmuNEwi5WfI+fZk\n" +
                "LrHT/+Zd52ymiXq/yM4WmRrBITBBGpR1Rxnhtv+uERVWyTRgXU8CJldCXWVZ883I\n" +
                "dVataVj+nF7Zzy60LQJHYHRevKAlc76rghs5YnI1xHwXHy5+PTK8mR66+7lddLXJ\n" +
                "vpCmDDFMRtR/sZgIj/r2II2wh8t72ZAI5y/J4HOPP6s4GJfC7qk1hl+jyg==\n" +
                "-----END CERTIFICATE-----").getBytes() :
            ("-----BEGIN CERTIFICATE-----\n" +
                "MIIG1TCCBb2gAwIBAgIQQrsihlUz+z4vyNn8EmrBvTANBgkqhkiG9w0BAQsFADBB\n" +
                "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMdGhhd3RlLCBJbmMuMRswGQYDVQQDExJ0\n" +
                "aGF3dGUgU1NMIENBIC0gRzIwHhcNMTYxMDE0MDAwMDAwWhcNMTkxMDE0MjM1OTU5\n" +
                "WjCBmTELMAkGA1UEBhMCSVQxDzANBgNVBAgMBk1pbGFubzEeMBwGA1UEBwwVQ0VS\n" +
                "TlVTQ08gU1VMIE5BVklHTElPMR8wHQYDVQQKDBZJbmdlbmljbyBJdGFsaWEgUy5w\n" +
                "LkEuMR0wGwYDVQQLDBRCdXNpbmVzcyBEZXZlbG9wbWVudDEZMBcGA1UEAwwQbXBv\n" +
                "cy5pbmdlbmljby5pdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALZT\n" +
                "+yP4Pz92Ug8QlgotOXdGDwt+nRsP2KrVbgWim9blxvVaDe92vnWLNkDMEJQ1zU1M\n" +
                "XGVj17B59gr4xMbLDrLkZ51+6OUiMTH1tMuu5aJCQjhz4oQ+emlWHOjWs76GzX91\n" +
                "SREzlfC5aZdzf2MmSWzQaddqkI+XCAa5wX2NFh8301KtE5IKWHD0hWMmNpbwuc5Z\n" +
                "/sS4OpaJrEoh3Oe5Jb6msKEsxzUuICWuikdKddzfjqer96oyrTP459VzXKHcqbJ5\n" +
                "WXvhsnZjoPBDirdHcOozHNQ/eycRbpcdjcLzrUdlbUhtsXkZjKXsWVi9nKKud/2g\n" +
                "OmZlzrmLno8F+Vs4JCcCAwEAAaOCA24wggNqMBsGA1UdEQQUMBKCEG1wb3MuaW5n\n" +
                "ZW5pY28uaXQwCQYDVR0TBAIwADBuBgNVHSAEZzBlMGMGBmeBDAECAjBZMCYGCCsG\n" +
                "AQUFBwIBFhpodHRwczovL3d3dy50aGF3dGUuY29tL2NwczAvBggrBgEFBQcCAjAj\n" +
                "DCFodHRwczovL3d3dy50aGF3dGUuY29tL3JlcG9zaXRvcnkwDgYDVR0PAQH/BAQD\n" +
                "AgWgMB8GA1UdIwQYMBaAFMJPSFf80U+awF04fQ4F29kutVJgMCsGA1UdHwQkMCIw\n" +
                "IKAeoByGGmh0dHA6Ly90ai5zeW1jYi5jb20vdGouY3JsMB0GA1UdJQQWMBQGCCsG\n" +
                "AQUFBwMBBggrBgEFBQcDAjBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0\n" +
                "dHA6Ly90ai5zeW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly90ai5zeW1jYi5j\n" +
                "b20vdGouY3J0MIIB+AYKKwYBBAHWeQIEAgSCAegEggHkAeIAdwDd6x0reg1PpiCL\n" +
                "ga2BaHB+Lo6dAdVciI09EcTNtuy+zAAAAVfEPl2pAAAEAwBIMEYCIQD4Vy/s7gGF\n" +
                "TFVUo5+0yywnp17qZc69a7gmHZH05y6F8wIhAIkN+tROPNN5VigaATsZ6ejspNL6\n" +
                "QXfBHwz4ZfPDOHkvAHYAaPaY+B9kgr46jO65KB1M/HFRXWeT1ETRCmesu09P+8QA\n" +
                "AAFXxD5dxgAABAMARzBFAiEAgbpEVhl0MXxWrzRGYowi+CVSNKBCYJWcPYx+kzko\n" +
                "9nYCICVUgb47SujzWjb5zyTe++jxtNV01qm/mOubTPptjD39AHYA7ku9t3XOYLrh\n" +
                "Qmkfq+GeZqMPfl+wctiDAMR7iXqo/csAAAFXxD5f+gAABAMARzBFAiEA/hx16yC+\n" +
                "FORTUuO7kSjdhbiZH+utuF/UWZcxQI4rkJICIFUr0kMAdR5lu9kwB1J6bUwvMeFK\n" +
                "YbRDyStpQRCHiqjwAHcAvHjh38X2PGhGSTNNoQ+hXwl5aSAJwIG08/aRfz7ZuKUA\n" +
                "AAFXxD5ekgAABAMASDBGAiEAiJuAvTZ/58lGyQfyTEUe6611bbHmhzs8VGNWiYhK\n" +
                "6YICIQCb0WYmR5BfUzUyhdJGZfCyeyqMiBeekF5N+tc4JyL6BzANBgkqhkiG9w0B\n" +
                "AQsFAAOCAQEAG79apx3Ccq7albJq3hFzyLkn/p/s8RMtAUFHOpiV1AThpmJdN151\n" +
                "G8KmcNQxD5eximkKXXolUDDCPMPrwg2qNFaH3IJsZ0HgPcGVIxh5nK7wRP2crGIB\n" +
                "rkrcGtw3bVLoTw6jlBtjpTAwpfoviA/2wq2bkerAKUOuxTzrq8LxXgQuPFCwo600\n" +
                "nhrlsj3mNuiYIPDpD1skhjYJ2iOFRNJrMb/4HAtbJv4OMuTa4836CvDwXxsGZqpa\n" +
                "uQufBRJMsilOGzFvjHztOe8g2e4iNzWQ2BhFQkLx/6L5KIcNbwef+nAfPaNQPDTp\n" +
                "cS7+QHeDrsDdzacpSAs6VbLDQCXOJFiy2A==\n" +
                "-----END CERTIFICATE-----").getBytes());

        // If no X.509 certificate factory is available, this throws CertificateException, which
        // propagates out of the method as declared.
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // generateCertificate reads a single certificate from this stream, so only the selected
        // PEM block is ever parsed.
        BufferedInputStream bis = new BufferedInputStream(inStream);

        // Declared outside the try so the parsed certificate is still in scope after the finally
        // block closes the stream.
        Certificate ca;
        try {
            // Parses the PEM block, header and footer lines included. Malformed text throws
            // CertificateException, and the finally block still closes the stream before that
            // exception leaves the method.
            ca = cf.generateCertificate(bis);
            // Writes the pinned certificate's subject to standard output on every check. The cast
            // holds because the factory was created for X.509.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // Closing happens whether the parse succeeded or failed, so the stream is not left
            // open on the error path.
            try {
                // Closing a stream backed by a byte array does not release any external resource,
                // but close still declares IOException, so it must be caught here.
                bis.close();
            } catch (IOException e1) {
                // A close failure is only printed, so it cannot replace the parse result or hide a
                // parse exception already in flight.
                e1.printStackTrace();
            }
        }

        // Compare the pinned certificate's public key with the server's leaf key
        PublicKey pinnedKey = ca.getPublicKey();
        String pinnedEncoded = Base64.encodeToString(pinnedKey.getEncoded(), Base64.DEFAULT);
        String pinnedEncodedKey = pinnedEncoded.replace("\n", "");
        // Compares the two normalised strings, ignoring letter case. Identical keys always produce
        // identical strings, so they always match.
        boolean keysMatch = pinnedEncodedKey.equalsIgnoreCase(encoded_key);


        // This is the only rejection that can happen after the platform has accepted the chain.
        // Every other failure path has already thrown, whether through the argument checks, the
        // wrapped platform failures, the RSA cast or a parse error.
        if (!keysMatch) {
            // The message carries both full Base64 key strings, so a log shows exactly which key
            // the server presented and which one was expected.
            throw new CertificateException("checkServerTrusted: Expected public key: "
                + pinnedEncodedKey + ", got public key:" + encoded_key);
        }
    }

    /**
     * Supplies no accepted-issuer list.
     */
    public X509Certificate[] getAcceptedIssuers() {
        // The result is null, not an empty array, so any caller that iterates over it must check
        // for null first.
        return null;
    }
}
