/*
 * Reports whether the shared-content hub is on by asking the current config's deployment model for
 * the "hub" component.
 */
package org.belrito.iris.managers;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;

import org.belrito.iris.util.IrisUtils;

/** The shared-content hub: available when the deployment includes its component. */
public class HubManager {

    private static HubManager instance;

    public static synchronized HubManager getInstance() {
        if (instance == null) {
            instance = new HubManager();
        }
        return instance;
    }

    public boolean isHubEnabled() {
        ConfigDetailsBean config = IrisUtils.getConfigBean();
        // A missing config or a missing deployment model both count as off.
        return config != null && config.getDeploymentModel() != null
                && config.getDeploymentModel().isComponentPresent("hub", false);
    }
}
