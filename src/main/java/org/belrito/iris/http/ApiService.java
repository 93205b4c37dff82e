/*
 * Wraps the messaging server's REST calls behind a lazily built Retrofit client in one
 * process-wide instance. Background fetches run as enqueued calls, and their results go into
 * shared stores (messages, presence, contacts, preferences) before any caller callback runs; the
 * room calls hand back the Call unexecuted. Shared state is the client itself, the last server
 * config, the last room info and a single config listener. The config fetch chains into a branding
 * fetch.
 */
package org.belrito.iris.http;

import android.net.Uri;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.VCardBean;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ContactRepository;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.notifications.ScfNotificationManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The messaging (UMS) server client: one Retrofit instance on the TLS-1.2-only OkHttp client of
 * IrisUtils, at the "ums_base_url" setting (default R.string.ums_base_url). It keeps the server
 * config and the own room info.
 */
public class ApiService {

    /** The REST calls of the messaging server. */
    public interface Api {
        /**
         * Each path resolves against the base URL set in reinitialize, so a relative path such as
         * "config" relies on that URL ending in a slash.
         */
        @GET("config")
        Call<ConfigDetailsBean> getConfig();

        /**
         * since is sent as a query value; getMessages passes epoch millis.
         */
        @GET("messages")
        Call<MessageResponse> getMessages(@Query("since") long since);

        @POST("messages")
        Call<MessageResponse> sendMessage(@Body SendMessageRequest request);

        @GET("branding")
        Call<JsonObject> getBranding();

        @GET("presence")
        Call<PresenceInfoResponse> getPresence();

        /**
         * The path segment here is a contact id, while the room calls below take a room id.
         */
        @GET("rooms/{contactId}")
        Call<ConferenceInfo> getRoomInfo(@Path("contactId") String contactId);

        /**
         * A null inviteUri leaves the invite parameter out, as Retrofit drops null query values.
         */
        @POST("rooms/{roomId}/join")
        Call<JsonObject> joinRoom(@Path("roomId") String roomId, @Query("invite") String inviteUri);

        @POST("rooms/{roomId}/leave")
        Call<JsonObject> leaveRoom(@Path("roomId") String roomId);

        @GET("rooms/{roomId}/state")
        Call<JsonObject> getRoomState(@Path("roomId") String roomId);

        @GET("contacts/{userId}")
        Call<ContactsInfo> getContacts(@Path("userId") String userId);
    }

    /** The user's contacts (own one included) and vCards, by vCard key (nickname or login name). */
    public static class ContactsInfo {
        /**
         * Either field may be null when the server omits it; loadContacts checks both.
         */
        public List<ContactBean> contacts;
        public Map<String, VCardBean> vcards;
    }

    /** The own conference room: type 2 is a web room opened at url, others a room to join. */
    public static class ConferenceInfo {
        public String roomId;
        public int type;
        public String url;
    }

    /**
     * Created on first getInstance and never replaced; only the Retrofit client inside it is
     * rebuilt.
     */
    private static ApiService instance;
    /**
     * Null until first use; read and written only under this instance's lock.
     */
    private Api api;
    /**
     * Overwritten by each successful config fetch and never cleared.
     */
    private ConfigDetailsBean configBean;
    /**
     * The last room fetched by fetchRoomInfo, whichever contact was asked for.
     */
    private ConferenceInfo conferenceInfo;
    /**
     * A raw Callback, so one listener can receive the config answers. It is read once per answer,
     * so a setCallback(null) during a response cannot cause a call on null.
     */
    private Callback configCallback;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /** Builds the client again, for example after sign-in or a server change. */
    public synchronized void reinitialize() {
        // The logging level is read from IrisUtils on every rebuild, so a changed level applies
        // from the next rebuild.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(IrisUtils.getLoggingLevel());
        // The base URL is read from preferences each time, so a changed server setting takes
        // effect only when this runs again.
        api = new Retrofit.Builder()
                .baseUrl(AppPreferences.getString("ums_base_url", IrisUtils.getContext().getString(R.string.ums_base_url)))
                .client(IrisUtils.createHttpClientBuilder(logging).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    private synchronized Api getApi() {
        if (api == null) {
            // Builds the client on first use; synchronized so two threads cannot build two
            // clients.
            reinitialize();
        }
        return api;
    }

    /**
     * The signed-in user's id (user@domain); while the stored sign-in is being restored, its user
     * name. Null when no sign-in is stored.
     */
    public String getUserId() {
        String username = SessionManager.getInstance().getUsername();
        return username != null ? username : AppPreferences.getSavedUsername();
    }

    public String getOwnContactId() {
        return ContactStore.getInstance().getOwnContactId();
    }

    /** Null until the server config has been fetched. */
    public ConfigDetailsBean getConfigBean() {
        return configBean;
    }

    public ConferenceInfo getConferenceInfo() {
        return conferenceInfo;
    }

    /** The callback told of the next server-config answers; null detaches it. */
    public void setCallback(Callback callback) {
        configCallback = callback;
    }

    public void fetchServerConfig() {
        fetchServerConfig(null);
    }

    /** onDownloaded runs once this fetch has brought the config. */
    @SuppressWarnings("unchecked")
    public void fetchServerConfig(final Runnable onDownloaded) {
        getApi().getConfig().enqueue(new Callback<ConfigDetailsBean>() {
            @Override
            public void onResponse(Call<ConfigDetailsBean> call, Response<ConfigDetailsBean> response) {
                // A failed or empty answer leaves the previous config in place, and neither
                // branding nor onDownloaded runs.
                if (response.isSuccessful() && response.body() != null) {
                    configBean = response.body();
                    // the deployment's landing target (a TargetType ordinal) is where the next start lands
                    if (configBean.getDeploymentModel() != null && configBean.getDeploymentModel().getLandingPage() != null) {
                        AppPreferences.putInt("landing_page", configBean.getDeploymentModel().getLandingPage().ordinal());
                    }
                    // Branding is fetched only after a config has arrived.
                    fetchBranding();
                    if (onDownloaded != null) {
                        onDownloaded.run();
                    }
                }
                // The listener hears every answer, successful or not, and only after onDownloaded
                // has run.
                Callback callback = configCallback;
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ConfigDetailsBean> call, Throwable t) {
                Callback callback = configCallback;
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** The deployment's branding: kept (KEY_DYNAMIC_BRANDING), then its colours, texts and logo applied. */
    private void fetchBranding() {
        getApi().getBranding().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The JSON is saved first, then loaded and applied; a failed or empty answer
                    // changes nothing.
                    AppPreferences.setPref("KEY_DYNAMIC_BRANDING", response.body().toString());
                    IrisUtils.loadDynamicBranding();
                    DynamicBrandingUtils.applyBranding(IrisUtils.getContext());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /** Messages since the given time (epoch millis); a success stores the request time as the last sync. */
    public void getMessages(long since, final Callback<MessageResponse> callback) {
        // The time is taken before the request goes out, so messages that arrive while it is in
        // flight fall after the stored time and are fetched next time. Example: a request sent at
        // 1000 and answered at 1300 stores 1000, so a message at 1200 is caught by the next fetch
        // since 1000.
        final long requestTime = System.currentTimeMillis();
        getApi().getMessages(since).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // The sync time advances on any success, even with an empty body.
                if (response.isSuccessful()) {
                    AppPreferences.putLong("last_sync_time", requestTime);
                    if (response.body() != null && response.body().getMessages() != null) {
                        // Each message goes to the conversation store one by one, in the server's
                        // order.
                        for (MessageBean message : response.body().getMessages()) {
                            ConversationStore.getInstance().saveMessage(message);
                        }
                    }
                }
                // The caller is told only after the messages are saved.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** Fetches the messages that arrived since the last successful fetch. */
    public void refreshMessages() {
        // Passing null means only the stores are updated.
        getMessages(AppPreferences.getLastSyncTime(), null);
    }

    /** Server config, new messages, presence and contacts. */
    public void refreshAll() {
        // Four independent requests whose answers can come back in any order.
        fetchServerConfig();
        refreshMessages();
        requestPresenceInfo(null);
        fetchContacts();
    }

    /** Fetches and stores the user's contacts and vCards in the background. */
    public void fetchContacts() {
        // Errors are swallowed and the boolean result is dropped.
        Observable.fromCallable(this::loadContacts).subscribeOn(Schedulers.io()).subscribe(done -> { }, error -> { });
    }

    /**
     * Fetches the user's contacts and vCards and stores them (blocking); the observers are then
     * told (vcardupdate). False when signed out or the server did not answer with them.
     */
    public boolean loadContacts() {
        String userId = getUserId();
        IrisDatabase database = ((IrisApp) IrisUtils.getContext().getApplicationContext()).getDatabase();
        // With no user id (signed out) or no database, this ends early without a request.
        if (userId == null || database == null) {
            return false;
        }
        ContactsInfo info;
        try {
            // Blocks the calling thread; a non-success answer gives a null body and so returns
            // false below.
            info = getApi().getContacts(userId).execute().body();
        } catch (IOException e) {
            return false;
        }
        if (info == null) {
            return false;
        }
        if (info.contacts != null) {
            for (ContactBean contact : info.contacts) {
                // Items are saved one at a time, so observers are told only after all contacts and
                // vCards are stored.
                database.saveContact(contact);
            }
        }
        if (info.vcards != null) {
            for (Map.Entry<String, VCardBean> vcard : info.vcards.entrySet()) {
                database.saveVCard(vcard.getKey(), vcard.getValue());
            }
        }
        // Sent even when both lists were missing, as long as the server answered with a body.
        ContactRepository.getInstance().notifyChange(Uri.parse(IrisUtils.getContext().getString(R.string.vcardupdate)));
        return true;
    }

    /** The message is kept in its conversation at once, and marked failed if the server does not take it. */
    public void sendMessage(SendMessageRequest request) {
        final MessageBean message = request.getMessage();
        // Saved before the request so the message shows at once; the same object is saved again if
        // sending fails.
        message.setIsSender(true);
        ConversationStore.getInstance().saveMessage(message);
        getApi().sendMessage(request).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (!response.isSuccessful()) {
                    // A refused answer is handled like a network failure, with a null throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                message.setFailed(true);
                ConversationStore.getInstance().saveMessage(message);
            }
        });
    }

    /** Joins the room; inviteUri is the invitation answered, or null. */
    public Call<JsonObject> joinRoom(String roomId, String inviteUri) {
        // Returned unexecuted: the caller chooses whether to execute or enqueue it.
        return getApi().joinRoom(roomId, inviteUri);
    }

    public Call<JsonObject> leaveRoom(String roomId) {
        return getApi().leaveRoom(roomId);
    }

    /** The room's state: "active", "participants", "guestLink". */
    public Call<JsonObject> getRoom(String roomId) {
        return getApi().getRoomState(roomId);
    }

    /** The presences the server has are kept in PresenceRenderer, the presence listeners and then the callback are told. */
    public void requestPresenceInfo(Callback<PresenceInfoResponse> callback) {
        // A missing callback is replaced by a no-op, so the branches below need no null checks.
        final Callback<PresenceInfoResponse> then = callback != null ? callback : ignore();
        getApi().getPresence().enqueue(new Callback<PresenceInfoResponse>() {
            @Override
            public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                // The stores and listeners are updated before the callback, so it sees the new
                // presence.
                if (response.isSuccessful() && response.body() != null && response.body().getPresence() != null) {
                    PresenceRenderer.getInstance().update(response.body().getPresence());
                    ScfNotificationManager.getInstance().notifyPresenceListeners(response.body().getPresence());
                }
                then.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                then.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the contact's room. A 401 answer sends "refresh token" to onNext so the observer may
     * retry; a success keeps the room as the conference info; both then complete.
     */
    public void fetchRoomInfo(XsiUser contact, final DisposableObserver observer) {
        getApi().getRoomInfo(contact.getContactId()).enqueue(new Callback<ConferenceInfo>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call<ConferenceInfo> call, Response<ConferenceInfo> response) {
                // Checked first, because a 401 is not successful and would otherwise end in
                // onError.
                if (response.code() == 401) {
                    observer.onNext("refresh token");
                } else if (response.isSuccessful() && response.body() != null) {
                    conferenceInfo = response.body();
                    // The stored info and the value sent to onNext are the same object.
                    observer.onNext(conferenceInfo);
                } else {
                    observer.onError(new IllegalStateException("room info: HTTP " + response.code()));
                    // Returning here keeps onComplete from following onError, which an Rx observer
                    // must never receive.
                    return;
                }
                observer.onComplete();
            }

            @Override
            public void onFailure(Call<ConferenceInfo> call, Throwable t) {
                // Transport failures end in onError without onComplete.
                observer.onError(t);
            }
        });
    }

    /**
     * Makes a fresh no-op callback, typed to match whichever call it answers.
     */
    private static <T> Callback<T> ignore() {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        };
    }
}
