/*
 * Shared singleton with no state: refresh does nothing itself and passes all the work to
 * ApiService.refreshAll.
 */
package org.belrito.iris.managers;

import org.belrito.iris.http.ApiService;

/** Brings the app up to date with the server after a time in the background. */
public class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /** Server config, messages since the last sync and presence. */
    public void refresh() {
        ApiService.getInstance().refreshAll();
    }
}
