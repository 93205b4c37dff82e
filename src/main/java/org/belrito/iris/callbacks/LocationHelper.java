package org.belrito.iris.callbacks;

/** Told the outcome of the main screen's location check (HomeScreenActivity.checkLocationPermission). */
public interface LocationHelper {

    /** The device location service is on (true) or not, as the settings check found it. */
    void onLocationServiceStatus(boolean enabled);

    /** The user turned the location service on from the resolution dialog. */
    void onLocationEnabled(boolean enabled);

    /** The user declined to turn the location service on. */
    void onLocationDenied();
}
