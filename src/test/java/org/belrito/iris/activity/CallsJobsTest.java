package org.belrito.iris.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    private static final String USER = "user@example.com";

    private StubServer server;
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        JsonObject state = JsonParser.parseString("{config: {}, users: {'" + USER + "': {token: '"
                + LoginService.tokenFor(USER, "secret") + "', password: 'secret', profile: {userId: 'user-id', firstName: 'Ann'},"
                + " callPull: {endpoint: {number: '+1 555 0100'}}}},"
                + " rooms: {'room-1': {owner: 'user-id', roomId: 'room-1', type: 1}}}").getAsJsonObject();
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
        CallDevice.getInstance().hangUp();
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
        System.out.println("[X] config=" + org.belrito.iris.util.IrisUtils.getConfigBean());
        System.out.println("[X] session=" + org.belrito.iris.managers.SessionManager.getInstance().getSession());
        System.out.println("[X] profile=" + org.belrito.iris.managers.SessionManager.getInstance().getUserProfile());
        View room = home.findViewById(R.id.callRoomId);
        System.out.println("[X] callRoom=" + room + " vis=" + (room == null ? -1 : room.getVisibility()));
        if (room != null) {
            home.onLongClick(room);
            settle();
        }
        System.out.println("[X] dialled=" + CallDevice.getInstance().getDialledCalls().size());
        for (Call c : CallDevice.getInstance().getDialledCalls()) {
            System.out.println("[X]  " + c.getNumber() + " " + c.getCallType());
        }
        View bar = home.findViewById(R.id.call_progress_bar);
        System.out.println("[X] bar vis=" + bar.getVisibility());
    }
}
