package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;

/**
 * The POS update page: once it has the engine it asks the back office whether the terminal has an
 * update; the button runs it (the host's doPosUpdate, from the layout).
 */
public class PosUpdateFragment extends Fragment {

    public PCLIAE87 pos;
    public TextView status;
    public View goOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos_updates_1, null);
        getActivity().setTitle(getString(R.string.pos_updates_1_sub_header));
        status = view.findViewById(R.id.pos_updates_1_status);
        goOn = view.findViewById(R.id.pos_updates_1_go);
        check();
        return view;
    }

    public void setPclService(PCLIAE87 pos) {
        this.pos = pos;
        check();
    }

    private void check() {
        // Called from both onCreateView and setPclService, in either order. Only the later call,
        // when both the engine and the view are set, asks for updates.
        if (pos == null || status == null)
            return;
        status.setText(R.string.pos_updates_1_loading_msg);
        goOn.setEnabled(false);
        pos.checkForUpdates(found -> {
            // The reply can arrive after the page has gone, and its views are then left alone.
            if (!isAdded())
                return;
            // Only 1 means an update is present. Any other reply keeps the button disabled.
            boolean present = found == 1;
            status.setText(present ? R.string.pos_updates_1_update_present : R.string.pos_updates_1_update_not_present);
            goOn.setEnabled(present);
        });
    }
}
