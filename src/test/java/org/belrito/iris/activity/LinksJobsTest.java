package org.belrito.iris.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {
    private static final String USER = "user@example.com";
    private static final String LINK = "{ref: 'portal', target: 'ext', url: 'https://portal.example.com/?u=%(BWUserID)&n=%(FirstName)&t=%(BWToken)&x=%(XSP)'}";

    private StubServer server;
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        JsonObject state = JsonParser.parseString("{config: {linkBean: {type: 'direct', links: [" + LINK + "]}},"
                + " users: {'" + USER + "': {token: '" + LoginService.tokenFor(USER, "secret")
                + "', password: 'secret', profile: {userId: 'user-id', firstName: 'Ann Lee'}}}}").getAsJsonObject();
        server = StubServer.start(0, state);
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        HomeTestSupport.storeSignIn(USER, "secret");
        controller = HomeTestSupport.launch(HomeTestSupport.launcherIntent());
        home = controller.get();
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void explore() throws Exception {
        System.out.println("[X] config=" + IrisUtils.getConfigBean());
        System.out.println("[X] profile=" + SessionManager.getInstance().getUserProfile());
        LinkBean.Link link = new Gson().fromJson(LINK, LinkBean.Link.class);
        home.openWebLink(link, true, true);
        settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[X] started=" + started);
    }
}
