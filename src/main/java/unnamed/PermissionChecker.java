package unnamed;

import android.content.Context;

/**
 * Whether the app holds a permission.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int check(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; needs API 23.
        return context.checkSelfPermission(permission);
    }
}
