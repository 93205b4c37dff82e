/*
 * Resets network use by rebuilding the messaging server client.
 */
package org.belrito.iris.http;

/** The app's HTTP connections. */
public class HttpManager {

    /**
     * After the network came back: the server client is built again, so no request reuses a
     * connection of the old network.
     */
    public static void resetConnections() {
        ApiService.getInstance().reinitialize();
    }
}
