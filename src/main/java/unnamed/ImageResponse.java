package unnamed;

/**
 * The data the back office issued for a start configuration.
 */
public class ImageResponse {
    public byte[] data;
    /**
     * success tells whether anything was issued; data holds what was.
     */
    public boolean success;
}
