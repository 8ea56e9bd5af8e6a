package unnamed;

import com.alnolix.coopersystem.R;

/**
 * Layout ids used by the engine's views.
 */
public final class LayoutIds {
    /**
     * Points the engine's signature view at the app's own layout.
     */
    public static final int signature_view_layout = R.layout.signature_view_layout;

    private LayoutIds() {
    }
}
