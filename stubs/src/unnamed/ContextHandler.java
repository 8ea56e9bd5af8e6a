/*
 * Stand-in for the transport library's registry that ContextFactory builds: holds the
 * context and options it was made with.
 */
package unnamed;

import android.content.Context;

public class ContextHandler {
    public final Context context;
    public final HandlerOptions options;

    public ContextHandler(Context context, HandlerOptions options) {
        this.context = context;
        this.options = options;
    }
}
