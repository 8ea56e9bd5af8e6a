/*
 * Stand-in for the barcode library's parsed link (ZXing's URIParsedResult): an address and its
 * title.
 */
package unnamed;

public final class BookmarkResult {
    private final String uri;
    private final String title;

    public BookmarkResult(String uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
