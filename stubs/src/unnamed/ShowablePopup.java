/*
 * Stand-in for the view-compat library's popup type that ViewTouchForwarder forwards to.
 */
package unnamed;

import android.view.View;

public interface ShowablePopup {
    boolean isShowing();

    void dismiss();

    View getContentView();
}
