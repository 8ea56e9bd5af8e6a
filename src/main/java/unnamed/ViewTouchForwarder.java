package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A view touch listener that forwards touch motions to a popup.
 */
public abstract class ViewTouchForwarder
implements View.OnTouchListener, View.OnAttachStateChangeListener {

	/**
	 * Returns the popup that events are forwarded to, or null when there is none; null turns
	 * forwarding and dismissal into no-ops.
	 */
	public abstract ShowablePopup getPopup();

	/**
	 * Returns true only if the popup is now showing; forwarding starts only on true.
	 */
	public abstract boolean showPopup();

	/** Dismisses the popup if it is showing. */
	public boolean dismissPopup() {
		final ShowablePopup popup = getPopup();
		if ((popup != null) && popup.isShowing()) {
			popup.dismiss();
		}

		return true;
	}

	public final View view;
	public final float touchSlop;
	public final int tapTimeout;
	public final int longPressTimeout;
	/**
	 * Scratch buffer shared by both offset methods; each call overwrites it, so read it right
	 * after getLocationOnScreen.
	 */
	public final int[] screenLocation = new int[2];

	public Runnable disallowRunnable;
	public Runnable forwardRunnable;

	public boolean forwarding;
	public int activePointerId;

	/**
	 * Creates a new touch listener bound to the specified view.
	 *
	 * @param v
	 *            the view to watch touches on
	 */
	public ViewTouchForwarder(final View v) {
		view = v;

		view.setLongClickable(true);
		view.addOnAttachStateChangeListener(this);

		final ViewConfiguration config = ViewConfiguration.get(v.getContext());
		touchSlop = config.getScaledTouchSlop();
		tapTimeout = ViewConfiguration.getTapTimeout();
		// Midpoint of the tap and long-press timeouts, so forwarding starts before a normal long
		// press fires; e.g. 100 ms tap and 500 ms long press give 300 ms.
		longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
	}

	public static boolean isWithinViewBounds(final View v, final float x, final float y, final float edgeSlop) {
		// Coordinates are view-local; every edge is widened by edgeSlop, and right and bottom are
		// exclusive.
		if (x < -edgeSlop || y < -edgeSlop || x >= v.getRight() - v.getLeft() + edgeSlop
				|| y >= v.getBottom() - v.getTop() + edgeSlop)
			return false;

		return true;
	}

	/**
	 * Cancels any pending actions.
	 */
	public final void cancelPending() {
		if (forwardRunnable != null) {
			view.removeCallbacks(forwardRunnable);
		}

		if (disallowRunnable != null) {
			view.removeCallbacks(disallowRunnable);
		}
	}

	/**
	 * Called after a long press. Shows the popup and, if it is shown, cancels
	 * the pressed state of the view and starts forwarding.
	 */
	public void forwardCancelEvent() {
		cancelPending();

		final View src = view;
		if (!src.isEnabled() || src.isLongClickable()) {
			// Ignore long-clickable items.
			return;
		}

		if (!showPopup()) {
			return;
		}

		// Disallow intercepting of touch events while we're
		// forwarding.
		src.getParent().requestDisallowInterceptTouchEvent(true);

		// Create and dispatch a cancel event to cancel any pending
		// pressed states.
		final long now = SystemClock.uptimeMillis();
		// A cancel at (0,0) with no meta state makes the view drop its pressed state; the event is
		// recycled right after dispatch.
		final MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		src.onTouchEvent(e);
		e.recycle();

		forwarding = true;
	}

	/**
	 * Forwards the event to the popup content while forwarding is active.
	 *
	 * @param srcEvent
	 *            the event received by the source view
	 * @return true if forwarding should continue
	 */
	public final boolean onForwardedTouch(final MotionEvent srcEvent) {
		final View src = view;
		final ShowablePopup popup = getPopup();
		boolean handled = false;
		if (popup != null && popup.isShowing()) {
			// The popup content view must be a ForwardingContentView, or this cast throws
			// ClassCastException.
			final ForwardingContentView dst = (ForwardingContentView) popup.getContentView();
			if (dst != null && dst.isShown()) {
				// Convert event to the content view's coordinates.
				final MotionEvent dstEvent = MotionEvent.obtainNoHistory(srcEvent);
				offsetEventToScreen(src, dstEvent);
				offsetEventToLocal(dst, dstEvent);

				final boolean dstHandled = dst.onForwardedEvent(dstEvent, activePointerId);
				dstEvent.recycle();

				final int action = srcEvent.getActionMasked();
				// UP and CANCEL end the gesture, so they end forwarding even when the popup
				// handled them.
				if (dstHandled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * Watches touches on the source view while not forwarding: schedules the
	 * pending actions on down and cancels them on up, cancel or when the
	 * pointer leaves the view.
	 *
	 * @param srcEvent
	 *            the motion event received by the source view
	 * @return true if the pointer moved outside of the view
	 */
	public final boolean handleTouchDown(final MotionEvent srcEvent) {
		final View src = view;
		if (!src.isEnabled()) {
			return false;
		}

		switch (srcEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first pointer is tracked; MOVE looks it up again by id because its
				// index can change.
				activePointerId = srcEvent.getPointerId(0);

				if (disallowRunnable == null) {
					disallowRunnable = new DisallowInterceptRunnable();
				}
				src.postDelayed(disallowRunnable, tapTimeout);
				if (forwardRunnable == null) {
					forwardRunnable = new LongPressForwardRunnable();
				}
				src.postDelayed(forwardRunnable, longPressTimeout);
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				cancelPending();
				return false;
			case MotionEvent.ACTION_MOVE:
				// findPointerIndex gives -1 once the tracked pointer is gone; the bounds check is
				// then skipped.
				final int activeIndex = srcEvent.findPointerIndex(activePointerId);
				if (activeIndex >= 0) {
					// Has the pointer moved outside of the view?
					final float x = srcEvent.getX(activeIndex);
					final float y = srcEvent.getY(activeIndex);
					if (!isWithinViewBounds(src, x, y, touchSlop)) {
						cancelPending();
						src.getParent().requestDisallowInterceptTouchEvent(true);
						// True means the pointer was dragged out, and onTouch then tries to show
						// the popup.
						return true;
					}
				}
				return false;
		}

		return false;
	}

	public final boolean offsetEventToScreen(final View src, final MotionEvent evt) {
		final int[] xy = screenLocation;
		src.getLocationOnScreen(xy);
		evt.offsetLocation(xy[0], xy[1]);
		return true;
	}

	public final boolean offsetEventToLocal(final View dst, final MotionEvent evt) {
		final int[] xy = screenLocation;
		dst.getLocationOnScreen(xy);
		evt.offsetLocation(-xy[0], -xy[1]);
		return true;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionevent) {
		final boolean wasForwarding = forwarding;
		final boolean nowForwarding;

		if (wasForwarding) {
			// With the base dismissPopup, which returns true, forwarding ends as soon as the popup
			// stops handling events.
			nowForwarding = onForwardedTouch(motionevent) || !dismissPopup();
		} else {
			nowForwarding = handleTouchDown(motionevent) && showPopup();
			if (nowForwarding) {
				// Create and dispatch a cancel event.
				final long now = SystemClock.uptimeMillis();
				final MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				this.view.onTouchEvent(e);
				e.recycle();
			}
		}

		forwarding = nowForwarding;
		// Also consumes the event that ends forwarding, so the final UP or CANCEL does not reach
		// the view.
		return nowForwarding || wasForwarding;
	}

	@Override
	public void onViewAttachedToWindow(final View v) {
		// Do nothing.
	}

	@Override
	public void onViewDetachedFromWindow(final View v) {
		// A detached view can't deliver the rest of the gesture, so the forwarding state and the
		// tracked pointer are reset.
		forwarding = false;
		activePointerId = -1;
		if (disallowRunnable != null) {
			view.removeCallbacks(disallowRunnable);
		}
	}

	public class DisallowInterceptRunnable implements Runnable {
		@Override
		public void run() {
			final ViewParent parent = view.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	public class LongPressForwardRunnable implements Runnable {
		@Override
		public void run() {
			forwardCancelEvent();
		}
	}
}
