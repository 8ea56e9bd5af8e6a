package unnamed;

import android.util.Patterns;

/**
 * Checks of what the user typed.
 */
public final class InputValidator {
    private InputValidator() {
    }

    public static boolean isNotEmpty(String text) {
        // Null or whitespace-only text counts as empty.
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isValidEmail(String text) {
        // Surrounding spaces are ignored.
        return isNotEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
