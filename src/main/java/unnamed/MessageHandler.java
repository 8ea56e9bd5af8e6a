/*
 * Handler bound to a given Looper, optionally with a callback. dispatchMessage is final, so
 * subclasses keep Handler's dispatch.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }
}
