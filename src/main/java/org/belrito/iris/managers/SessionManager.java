/*
 * Owns the current login session and the client for the per-user REST API of the XSI server, and
 * caches the profile and login details fetched from it. setSession swaps the session, clears every
 * cached value and the Retrofit client, and tells ClientManager; later calls rebuild the client
 * lazily in api() and sign each request with token(). Each fetch wraps a blocking Retrofit call in
 * Observable.fromCallable, so the work runs on whatever scheduler the subscriber chooses, and
 * execute turns any failed reply into an IOException delivered as onError. Contact lookup and
 * bridge-number parsing are separate helpers built on ContactStore and ApiService.
 */
package org.belrito.iris.managers;

import android.text.TextUtils;

import com.belrito.android.xsilibrary.LoginSession;
import com.belrito.android.xsilibrary.core.CallPullDetails;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.google.gson.JsonObject;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.client.ClientManager;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The signed-in session: the login session, its state, and the user data of the call-settings
 * (XSI) server at the "xsi_base_url" setting (default R.string.xsi_base_url), fetched with the
 * session token.
 */
public class SessionManager {

    /**
     * Only STATE_SIGNING_OUT is tested here, in isLoggingOut.
     */
    public static final int STATE_SIGNED_OUT = 0;
    public static final int STATE_SIGNED_IN = 5;
    public static final int STATE_SIGNING_OUT = 6;

    /** The REST calls of the XSI server for the signed-in user. */
    public interface XsiApi {
        /**
         * Every call takes the "Bearer" header from token() and, as userId, the signed-in user
         * name; the paths are relative to the base URL set in api().
         */
        @GET("user/{userId}/profile")
        Call<UserProfileData> getProfile(@Header("Authorization") String token, @Path("userId") String userId);

        @GET("user/{userId}/callpull")
        Call<CallPullDetails> getCallPullDetails(@Header("Authorization") String token, @Path("userId") String userId);

        @GET("user/{userId}/logintoken")
        Call<ResponseBody> getLoginToken(@Header("Authorization") String token, @Path("userId") String userId);

        @PUT("user/{userId}/password")
        Call<ResponseBody> updatePassword(@Header("Authorization") String token, @Path("userId") String userId, @Body JsonObject change);

        @GET("user/{userId}/callsettings")
        Call<JsonObject> getCallSettings(@Header("Authorization") String token, @Path("userId") String userId);

        @PUT("user/{userId}/callsettings")
        Call<JsonObject> updateCallSettings(@Header("Authorization") String token, @Path("userId") String userId, @Body JsonObject change);

        @GET("user/{userId}/logindetails")
        Call<LoginDetails> getLoginDetails(@Header("Authorization") String token, @Path("userId") String userId);

        @GET("user/{userId}/voicemail")
        Call<List<VoiceMessage>> getVoiceMessages(@Header("Authorization") String token, @Path("userId") String userId);
    }

    /** A voice message left for the user: its id, when it was left (epoch millis), its audio (WAV, base64). */
    public static class VoiceMessage {
        /**
         * Filled by Gson from the JSON field names, so renaming a field breaks parsing.
         */
        public String id;
        public long time;
        public String content;
    }

    /** Where the user's XSI server is. */
    public static class LoginDetails {
        /**
         * Set only by Gson from the JSON reply; there is no setter.
         */
        private String xspAddress;

        public String getXspAddress() {
            return xspAddress;
        }
    }

    private static final SessionManager instance = new SessionManager();
    /**
     * Volatile so that threads running fetches see a session or client swapped by setSession; the
     * client itself is built under the lock in api().
     */
    private volatile XsiApi xsiApi;
    private volatile LoginSession session;
    private volatile int state = STATE_SIGNED_OUT;
    private volatile UserProfileData userProfile;
    private volatile LoginDetails loginDetails;

    public static SessionManager getInstance() {
        return instance;
    }

    /** A new session drops the data and the server client of the previous one; the calling client follows it. */
    public void setSession(LoginSession session) {
        this.session = session;
        if (session != null) {
            // where the sign-in expiry warning reads it (epoch seconds, -1 for a session that does not expire)
            AppPreferences.putLong("token_expiry", session.getExpiresAt() > 0 ? session.getExpiresAt() / 1000 : -1);
        }
        // Cleared even when session is null, so after sign-out token() throws and the getters
        // return null; the next api() call builds a fresh client with the current base URL
        // setting.
        xsiApi = null;
        userProfile = null;
        loginDetails = null;
        ClientManager.getInstance().refreshSession();
    }

    public LoginSession getSession() {
        return session;
    }

    /** The session to use with the XSI server; null when signed out. */
    public Object getXsiSession() {
        return session;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isLoggingOut() {
        return state == STATE_SIGNING_OUT;
    }

    /** The signed-in user name (user@domain); null when signed out. */
    public String getUsername() {
        LoginSession current = session;
        return current != null ? current.getUsername() : null;
    }

    /** The server's user id, else the user name. */
    public String getBroadWorksUserId() {
        UserProfileData profile = userProfile;
        // An empty server user id falls back to the user name, just like a missing profile.
        return profile != null && !TextUtils.isEmpty(profile.getUserId()) ? profile.getUserId() : getUsername();
    }

    /** The deployment is the domain of the user name; null when signed out. */
    public String getDeploymentId() {
        String username = getUsername();
        return username != null && username.contains("@") ? username.substring(username.indexOf('@') + 1) : null;
    }

    /**
     * getUserProfile, getUserProfileData and getCurrentUser all return the same cached field.
     */
    public UserProfileData getUserProfile() {
        return userProfile;
    }

    public UserProfileData getUserProfileData() {
        return userProfile;
    }

    public UserProfileData getCurrentUser() {
        return userProfile;
    }

    public void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    /** The kept profile, or with force (or none kept) the server's. */
    public Observable<IrisUtils.OptionalValue<UserProfileData>> loadUserProfile(boolean force) {
        return Observable.fromCallable(() -> {
            // Without force a cached profile is emitted with no request; a fetched profile
            // replaces the cache before it is emitted. The request blocks, so subscribe on a
            // background scheduler.
            if (force || userProfile == null) {
                userProfile = execute(api().getProfile(token(), getUsername()));
            }
            return IrisUtils.OptionalValue.of(userProfile);
        });
    }

    public Observable<CallPullDetails> fetchPullCallDetails() {
        return Observable.fromCallable(() -> execute(api().getCallPullDetails(token(), getUsername())));
    }

    /** A fresh single-use login token for web links. */
    public Observable<String> fetchLoginToken() {
        // The body is read as text and trimmed, so a trailing newline does not end up in the
        // token.
        return Observable.fromCallable(() -> execute(api().getLoginToken(token(), getUsername())).string().trim());
    }

    /** Changes the user's password on the server; true once it is done. */
    public Observable<Boolean> updatePassword(String oldPassword, String newPassword) {
        return Observable.fromCallable(() -> {
            JsonObject change = new JsonObject();
            change.addProperty("oldPassword", oldPassword);
            change.addProperty("newPassword", newPassword);
            // The reply body is not inspected; execute only fails on a non-2xx status or a missing
            // body, which then reaches onError instead of true.
            execute(api().updatePassword(token(), getUsername(), change));
            return true;
        });
    }

    /** The user's call settings on the server, by key ("call_fwd_201", "donotdisturb" ...). */
    public Observable<JsonObject> fetchCallSettings() {
        return Observable.fromCallable(() -> execute(api().getCallSettings(token(), getUsername())));
    }

    /** Sets the call settings in change on the server; emits all of them as they are now. */
    public Observable<JsonObject> updateCallSettings(JsonObject change) {
        return Observable.fromCallable(() -> execute(api().updateCallSettings(token(), getUsername(), change)));
    }

    /** Fetches the login details in the background; getLoginDetails has them once done. */
    public void refreshLoginDetails() {
        // Unlike the other fetches it subscribes on io itself; errors are dropped, leaving
        // loginDetails as it was, which is null after setSession.
        Observable.fromCallable(() -> execute(api().getLoginDetails(token(), getUsername())))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(details -> loginDetails = details, error -> { });
    }

    /** The user's voice messages on the server. */
    public Observable<List<VoiceMessage>> fetchVoiceMessages() {
        return Observable.fromCallable(() -> execute(api().getVoiceMessages(token(), getUsername())));
    }

    public LoginDetails getLoginDetails() {
        return loginDetails;
    }

    /**
     * The directory record of a contact found by id, address or number; one not stored yet is
     * looked for again once the contacts are fetched from the server (blocking). Null when unknown.
     */
    public XsiUser findContact(String recipient) {
        ContactBean contact = findStoredContact(recipient);
        // loadContacts blocks, so this must not run on the main thread; the second lookup is only
        // tried when loadContacts reports success.
        if (contact == null && ApiService.getInstance().loadContacts()) {
            contact = findStoredContact(recipient);
        }
        return contact != null ? ContactStore.getInstance().toXsiUser(contact) : null;
    }

    private static ContactBean findStoredContact(String recipient) {
        ContactBean contact = ContactStore.getInstance().findContact(recipient);
        return contact != null ? contact : ContactStore.getInstance().findContactFallback(recipient);
    }

    /** The number of a bridge address such as "sip:+15551234567@bridge.example.com;user=phone". */
    public static String getBridgeNumber(String bridgeAddress) {
        if (TextUtils.isEmpty(bridgeAddress)) {
            // Null or empty input is returned as given.
            return bridgeAddress;
        }
        // Strips one scheme, ignoring case; "sips:" still matches because the regex backtracks
        // past "sip". For example "SIPS:1234@host" becomes "1234@host", and splitting at '@' or
        // ';' keeps "1234"; a plain "1234" comes back unchanged.
        String number = bridgeAddress.replaceFirst("^(?i)(sip|sips|tel):", "");
        return number.split("[@;]")[0];
    }

    private String token() {
        // Read once into a local so that a concurrent setSession between the check and the use
        // cannot cause a NullPointerException.
        LoginSession current = session;
        if (current == null) {
            throw new IllegalStateException("not signed in");
        }
        return "Bearer " + current.getToken();
    }

    private synchronized XsiApi api() {
        if (xsiApi == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(IrisUtils.getLoggingLevel());
            // Retrofit rejects a base URL without a trailing slash, so both the preference and the
            // resource default must end with '/'.
            xsiApi = new Retrofit.Builder()
                    .baseUrl(AppPreferences.getString("xsi_base_url", IrisUtils.getContext().getString(R.string.xsi_base_url)))
                    .client(IrisUtils.createHttpClientBuilder(logging).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(XsiApi.class);
        }
        return xsiApi;
    }

    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            // The message names the request path and status, so a 401 on the profile call reports
            // the profile path with "HTTP 401".
            throw new IOException("XSI " + call.request().url().encodedPath() + ": HTTP " + response.code());
        }
        return response.body();
    }
}
