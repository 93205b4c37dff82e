/*
 * Shows the user's own presence label from PresenceRenderer, looked up by the session's username,
 * or a pending text until a presence is known. An extra row appears while inCall is set.
 * onCallStateChanged sets that flag and redraws.
 */
package org.belrito.iris.fragments;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.SessionManager;

import java.util.ArrayList;
import java.util.List;

/** The user's own presence as the server last reported it; during a call a line says so. */
public class PresenceFragment extends ScreenFragment {

    /**
     * Held only in memory, so a new instance starts as false until onCallStateChanged is called.
     */
    private boolean inCall;

    @Override
    protected int getTitleRes() {
        return R.string.title_presence;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        PresenceBean self = PresenceRenderer.getInstance().getPresence(SessionManager.getInstance().getUsername());
        rows.add(self != null ? PresenceRenderer.getPresenceLabel(self) : getString(R.string.presence_pending));
        if (inCall) {
            rows.add(getString(R.string.presence_on_call));
        }
        return rows;
    }

    public void onCallStateChanged(boolean inCall) {
        this.inCall = inCall;
        refresh();
    }
}
