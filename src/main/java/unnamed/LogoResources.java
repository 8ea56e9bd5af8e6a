package unnamed;

import com.alnolix.coopersystem.R;

/**
 * The header logo of each language, looked up by name (ic_logo_ and the language).
 */
public final class LogoResources {
    public static int ic_logo_it = R.drawable.ic_logo;
    public static int ic_logo_en = R.drawable.ic_logo;

    private LogoResources() {
    }
}
