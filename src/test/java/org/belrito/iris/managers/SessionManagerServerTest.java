/*
 * Drives SessionManager against a stub XSI server seeded with one user who has a token, a password
 * and a profile. The XSI base URL preference and a session whose email and token match that user
 * are set before each test. The server keeps password changes between calls, so the test's three
 * updatePassword calls depend on their order.
 */
package org.belrito.iris.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrito.android.xsilibrary.LoginSession;
import com.google.gson.JsonParser;

import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Gson's JsonParser.parseString is lenient, so unquoted keys and single-quoted strings are
        // accepted here.
        server = StubServer.start(0, JsonParser.parseString("{users: {'alice@example.com': {token: 't1', password: 'old',"
                + " profile: {userId: 'alice-id', firstName: 'Alice'}}}}").getAsJsonObject());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        // The token "t1" matches the seeded user's token.
        SessionManager.getInstance().setSession(new LoginSession("alice@example.com", "t1", 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileAndPasswordChangeGoThroughTheXsiServer() {
        SessionManager sessions = SessionManager.getInstance();
        assertEquals("Alice", sessions.loadUserProfile(true).blockingFirst().get().getFirstName());
        // The id comes from the profile's userId, which is only available after loadUserProfile
        // has run.
        assertEquals("alice-id", sessions.getBroadWorksUserId());
        assertTrue(sessions.updatePassword("old", "new").blockingFirst());
        // the server keeps the new password: the old one is refused from now on
        try {
            sessions.updatePassword("old", "newer").blockingFirst();
            fail("old password accepted");
        } catch (RuntimeException expected) {
            // blockingFirst rethrows the failure as a RuntimeException, and its message is passed
            // as the assertion text so a failing run shows what came back.
            assertTrue(expected.getMessage(), expected.getMessage().contains("HTTP 403"));
        }
        // Succeeds only because the stored password is now "new".
        assertTrue(sessions.updatePassword("new", "newer").blockingFirst());
    }
}
