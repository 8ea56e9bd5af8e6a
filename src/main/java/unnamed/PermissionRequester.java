package unnamed;

import android.app.Activity;

/**
 * Asks the user for permissions; the answer reaches the activity's onRequestPermissionsResult.
 */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; returns at once, and the answer arrives later.
        activity.requestPermissions(permissions, requestCode);
    }
}
