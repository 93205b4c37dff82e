/*
 * The main screen implements this so that managers can tell it about contact sort changes,
 * incoming notifications and a collapsed search; its implementations have to handle a null
 * notification.
 */
package org.belrito.iris.callbacks;

import org.belrito.iris.datamodel.NotificationModel;

/**
 * What the app's managers call back on the main screen: SettingsManager listeners, NotificationController
 * listeners (a null notification means none is left) and the toolbar search.
 */
public interface ActivityCallback {

    void onContactSortSettingsChanged();

    void onNotification(NotificationModel notification);

    void onSearchCollapsed();
}
