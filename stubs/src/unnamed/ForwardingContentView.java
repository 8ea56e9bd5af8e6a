/*
 * Stand-in for the view-compat library's drop-down list that takes touch events forwarded
 * from an anchor view: the item under the pointer is pressed while it moves, and clicked on
 * release.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ForwardingContentView extends ListView {
    private View pressedChild;

    public ForwardingContentView(Context context) {
        super(context);
    }

    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        int action = event.getActionMasked();
        int index = event.findPointerIndex(activePointerId);
        if (index < 0 || action == MotionEvent.ACTION_CANCEL) {
            setPressedChild(null);
            return false;
        }
        int position = pointToPosition((int) event.getX(index), (int) event.getY(index));
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        setPressedChild(action == MotionEvent.ACTION_UP ? null : child);
        if (action == MotionEvent.ACTION_UP) {
            if (child != null) {
                performItemClick(child, position, getItemIdAtPosition(position));
            }
            return false;
        }
        return true;
    }

    private void setPressedChild(View child) {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
        }
        pressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
    }
}
