/*
 * Callback that receives a request event together with a response event.
 */
package unnamed;

public interface ResultHandler {
    public void handle(RequestEvent requestEvent, ResponseEvent responseEvent);
}
