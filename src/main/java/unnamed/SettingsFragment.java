package unnamed;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.alnolix.coopersystem.R;

/**
 * The settings: the app's language, the GPS position sent with operations, and the screen
 * rotation. Each choice is stored at once; the payment screen restarts in a new language when this
 * screen closes.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_1, null);
        getActivity().setTitle(getString(R.string.settings_1_sub_header));

        RadioGroup language = view.findViewById(R.id.settings_1_language);
        // Anything but "en", an unset language included, shows Italian.
        language.check("en".equals(AppPreferences.getLanguage()) ? R.id.settings_1_language_en : R.id.settings_1_language_it);
        // Set after check() so the initial selection neither stores the language nor sets a
        // result.
        language.setOnCheckedChangeListener((group, checked) -> {
            AppPreferences.setLanguage(checked == R.id.settings_1_language_en ? "en" : "it");
            // Only a language change sets RESULT_OK. The GPS and rotation switches leave the
            // result alone.
            getActivity().setResult(android.app.Activity.RESULT_OK);
        });

        CompoundButton gps = view.findViewById(R.id.settings_1_gps);
        gps.setChecked(AppPreferences.isGpsEnabled());
        gps.setOnCheckedChangeListener((button, checked) -> AppPreferences.setGpsEnabled(checked));

        CompoundButton rotation = view.findViewById(R.id.settings_1_rotation);
        // Any stored orientation other than landscape shows the switch off.
        rotation.setChecked(AppPreferences.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rotation.setOnCheckedChangeListener((button, landscape) -> {
            int orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            AppPreferences.setScreenOrientation(orientation);
            // Applied at once to this activity as well as stored.
            getActivity().setRequestedOrientation(orientation);
        });
        return view;
    }
}
