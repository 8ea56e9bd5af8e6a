/*
 * Stand-in for the support library's notification builder (class c of this holder), handing the
 * work on to the framework's Notification.Builder.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public class tl {

    public static class c {
        private final Notification.Builder builder;

        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** ongoing */
        public c g(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** title */
        public c e(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** text */
        public c d(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** small icon */
        public c i(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** channel id */
        public c j(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
