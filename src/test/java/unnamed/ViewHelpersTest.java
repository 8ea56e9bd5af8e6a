package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

    @Test
    public void backgroundTintComesFromAttributesThenFromTheViewStateAndListsAreCachedPerConfiguration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.setBackground(new GradientDrawable());
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.backgroundTint, "#ff0000")
                .addAttribute(android.R.attr.backgroundTintMode, "multiply")
                .build();
        BackgroundTintHelper helper = new BackgroundTintHelper(view);
        helper.loadFromAttributes(attrs, 0);
        // "#ff0000" must come through as Color.RED and "multiply" as PorterDuff.Mode.MULTIPLY.
        assertEquals(Color.RED, view.getBackgroundTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, view.getBackgroundTintMode());

        ColorStateList pressedGreen = new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {Color.GREEN, Color.BLUE});
        helper.setBackgroundTintList(pressedGreen);
        // The view is not pressed, so the list's default, blue, is used. The filter carries SRC_IN
        // even though the attributes asked for MULTIPLY.
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), view.getBackground().getColorFilter());
        view.setPressed(true);
        // Pressing alone is not enough; applySupportBackgroundTint picks the colour for the view's
        // current state.
        helper.applySupportBackgroundTint();
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), view.getBackground().getColorFilter());
        helper.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
        // Changing the mode reapplies the tint at once, with the pressed colour still in force.
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), view.getBackground().getColorFilter());

        Context app = RuntimeEnvironment.getApplication();
        // The Resources are kept in an array so the wrapper can hand out other Resources later, as
        // after a configuration change.
        Resources[] resources = {app.getResources()};
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources[0];
            }
        };
        ColorStateList cached = ColorStateList.valueOf(Color.CYAN);
        ColorStateListCache.addToCache(context, 42, cached);
        assertSame(cached, ColorStateListCache.getCachedColorStateList(context, 42));
        assertNull(ColorStateListCache.getCachedColorStateList(context, 43));
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        resources[0] = app.createConfigurationContext(landscape).getResources();
        // Only the orientation changed, yet the entry cached for 42 is no longer returned: entries
        // hold only for the configuration they were added under.
        assertNull(ColorStateListCache.getCachedColorStateList(context, 42));
    }

    @Test
    public void progressBarDrawablesAreSetUpFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressBar bar = new ProgressBar(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.indeterminateDrawable, "@android:drawable/progress_indeterminate_horizontal")
                .addAttribute(android.R.attr.progressDrawable, "@android:drawable/progress_horizontal")
                .build();
        ProgressBarDrawableHelper helper = new ProgressBarDrawableHelper(bar);
        helper.applyAttributes(attrs, 0);

        AnimationDrawable indeterminate = (AnimationDrawable) bar.getIndeterminateDrawable();
        assertTrue(indeterminate.getNumberOfFrames() > 0);
        // The indeterminate frames come back wrapped in ClipDrawable, and the helper keeps the
        // tile bitmap it made.
        assertTrue(indeterminate.getFrame(0) instanceof ClipDrawable);
        assertNotNull(helper.getTileBitmap());
        LayerDrawable progress = (LayerDrawable) bar.getProgressDrawable();
        assertNotNull(progress.findDrawableByLayerId(android.R.id.progress));
        assertNotNull(progress.findDrawableByLayerId(android.R.id.secondaryProgress));
    }

    @Test
    public void draggingOutOfTheAnchorOpensThePopupAndForwardsTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button anchor = new Button(activity);
        ForwardingContentView list = new ForwardingContentView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"Pagamento", "Storno"}));
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, item, position, id) -> clicked.add(position));
        // The anchor fills y 0 to 100 and the list sits right below it, from 100 to 500.
        root.addView(anchor, new LinearLayout.LayoutParams(300, 100));
        root.addView(list, new LinearLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        // This runs the pending layout so the rows have positions before the touches.
        shadowOf(Looper.getMainLooper()).idle();

        boolean[] showing = new boolean[1];
        ShowablePopup popup = new ShowablePopup() {
            public boolean isShowing() {
                return showing[0];
            }

            public void dismiss() {
                showing[0] = false;
            }

            public View getContentView() {
                return list;
            }
        };
        ViewTouchForwarder forwarder = new ViewTouchForwarder(anchor) {
            public ShowablePopup getPopup() {
                return popup;
            }

            public boolean showPopup() {
                showing[0] = true;
                return true;
            }
        };

        // Moves inside the 300 by 100 anchor leave the popup closed. y = 150 lies below the
        // anchor, so that move shows the popup and starts forwarding.
        assertFalse(forwarder.onTouch(anchor, event(MotionEvent.ACTION_DOWN, 10, 10)));
        assertFalse(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 20, 20)));
        assertFalse(showing[0]);
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 10, 150)));
        assertTrue(showing[0]);

        View second = list.getChildAt(1);
        // Events are in anchor coordinates and the list starts 100 px below the anchor's top, so
        // this point is the middle of the second row.
        float y = 100 + second.getTop() + second.getHeight() / 2f;
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 10, y)));
        // A forwarded move presses the row under the finger.
        assertTrue(second.isPressed());
        // Lifting over the row clicks position 1, dismisses the popup and ends forwarding.
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_UP, 10, y)));
        assertEquals(List.of(1), clicked);
        assertFalse(showing[0]);
        assertFalse(forwarder.forwarding);
    }

    @Test
    public void compatRemoteInputsBecomePlatformRemoteInputs() {
        RemoteInput[] inputs = RemoteInputCompat.toRemoteInputs(new RemoteInputCompat[] {
                new RemoteInputCompat("reply", "Risposta", new CharSequence[] {"Sì", "No"}, true),
                new RemoteInputCompat("note", "Nota", null, true)});
        assertEquals("reply", inputs[0].getResultKey());
        assertEquals("Risposta", inputs[0].getLabel());
        assertArrayEquals(new CharSequence[] {"Sì", "No"}, inputs[0].getChoices());
        assertEquals("note", inputs[1].getResultKey());
        // Null choices stay null, and a null array gives null, not an empty one.
        assertNull(inputs[1].getChoices());
        assertNull(RemoteInputCompat.toRemoteInputs(null));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
