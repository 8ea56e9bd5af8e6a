/*
 * Parses text of the form urlto:prefix:body into a bookmark result holding the body and an
 * optional prefix.
 */
package unnamed;

public final class UrlToParser extends TextResultParser {
    public UrlToParser() {
    }

    @Override
    public BookmarkResult parse(DecodeResult result) {
        String text = TextResultParser.getText(result);
        // Accepts the scheme only in all lowercase or all uppercase; mixed case returns null.
        if (!text.startsWith("urlto:") && !text.startsWith("URLTO:")) {
            return null;
        } else {
            // The search starts after the six-character scheme. Example: URLTO:Title:some text
            // gives prefix Title and body some text, urlto::abc gives a null prefix and body abc,
            // and text with no second colon gives null.
            int index = text.indexOf(':', 6);
            if (index < 0) {
                return null;
            } else {
                String prefix = null;
                if (index > 6) {
                    prefix = text.substring(6, index);
                }
                String body = text.substring(index + 1);
                return new BookmarkResult(body, prefix);
            }
        }
    }
}
