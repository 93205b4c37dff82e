// Small stand-in for the maker's sign-in service of the XSI library: it is not rebuilt. It accepts
// any non-empty user name and password and issues a session token made from them (so a test's
// stub server can be seeded with the same token, see tokenFor). Every session has a plain fixed
// lifetime, sessionLifetimeMillis (30 days) from its sign-in; a test may shorten it to stand for a clock
// that has moved on.
package com.belrito.android.xsilibrary.core;

import android.text.TextUtils;
import android.util.Base64;

import com.belrito.android.xsilibrary.LoginSession;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public final class LoginService {

    public static long sessionLifetimeMillis = TimeUnit.DAYS.toMillis(30);

    private LoginService() {
    }

    /** Signs in; an error when the user name or the password is empty. */
    public static LoginSession login(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("user name and password are required");
        }
        return new LoginSession(username, tokenFor(username, password), System.currentTimeMillis() + sessionLifetimeMillis);
    }

    /** The token login issues for these credentials. */
    public static String tokenFor(String username, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
