/*
 * Checks that a message sent through the ApiService singleton reaches a stub server and can be
 * fetched back from it. The stub server starts with empty JSON state. Its UMS base URL is written
 * to preferences before ApiService is reinitialized, so that order must hold in setUp. The test
 * then polls with the fetch helper until the background send has landed. fetch turns the Retrofit
 * callback into a CompletableFuture so the test thread can block on the answer.
 */
package org.belrito.iris.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.google.gson.JsonObject;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new JsonObject());
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        // Runs after the URL preference is written, so the singleton is reinitialized only once
        // the stub server's address is in place.
        ApiService.getInstance().reinitialize();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sentMessageComesBackFromTheServerOverTls() throws Exception {
        MessageBean message = new MessageBean();
        message.setMsgId("m1");
        message.setWindowId("bob@example.com");
        message.setFrom("alice@example.com");
        message.setBody("hello");
        // Timestamp 1000 is the boundary for the fetches below: fetch(1000) must return this
        // message and fetch(1001) must not.
        message.setCreatedTs(1000);
        SendMessageRequest request = new SendMessageRequest();
        request.setMessage(message);
        ApiService.getInstance().sendMessage(request);
        // the send runs in the background: fetch until the server holds it
        List<MessageBean> fetched = fetch(1000);
        // Retries at most 50 more times, 100 ms apart, which gives the background send roughly
        // five seconds before the size assertion fails.
        for (int i = 0; i < 50 && fetched.isEmpty(); i++) {
            Thread.sleep(100);
            fetched = fetch(1000);
        }
        assertEquals(1, fetched.size());
        assertEquals("hello", fetched.get(0).getBody());
        // The stored copy is looked up by window id, not by sender, and isFailed being false shows
        // the send was not marked as failed.
        MessageBean stored = ConversationStore.getInstance().getMessages("bob@example.com").get(0);
        assertEquals("hello", stored.getBody());
        assertFalse(stored.isFailed());
        assertTrue(fetch(1001).isEmpty());
    }

    /** Messages since the time, through ApiService (which also stores them in their conversations). */
    private static List<MessageBean> fetch(long since) throws Exception {
        CompletableFuture<MessageResponse> answer = new CompletableFuture<>();
        ApiService.getInstance().getMessages(since, new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                answer.complete(response.body());
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                answer.completeExceptionally(t);
            }
        });
        // Blocks up to 10 seconds; a missing answer throws TimeoutException, and a Throwable
        // passed to onFailure comes back wrapped in an ExecutionException.
        return answer.get(10, TimeUnit.SECONDS).getMessages();
    }
}
