// Small stand-in for the maker's XSI library class com.belrito.android.xsilibrary.LoginSession:
// the session data returned by sign-in (who signed in, the session token and when it expires).
package com.belrito.android.xsilibrary;

import java.io.Serializable;

public class LoginSession implements Serializable {

    private final String username;
    private final String token;
    private final long expiresAt;

    /** expiresAt: epoch milliseconds, 0 when the token does not expire. */
    public LoginSession(String username, String token, long expiresAt) {
        this.username = username;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
