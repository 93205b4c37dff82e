/*
 * Keeps the last sign-in's credentials in AppPreferences, with the password encrypted by
 * XsiCrypto, and turns them back into a LoginSession when asked. loadCredentials decrypts and
 * signs in lazily inside an Observable. createFastLogin checks the session's expiry and then
 * installs it in SessionManager, ApiService and ClientManager. createUpgradeLogin chains the two.
 * Subscriptions added with track live in one CompositeDisposable, which attach replaces when a
 * different activity attaches. Launch intents are marked with an extra, so each one is accepted
 * only once.
 */
package org.belrito.iris.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belrito.android.xsilibrary.LoginSession;
import com.belrito.android.xsilibrary.core.LoginService;
import com.belrito.android.xsilibrary.crypto.XsiCrypto;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.client.ClientManager;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.security.GeneralSecurityException;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in of the home screen: the stored credentials (user name and encrypted password of the
 * last sign-in), the fast login with them, and the subscriptions of the attached activity.
 */
public class AppComponent {

    /**
     * Boolean extra that onIntentConsumed sets; checkLaunchIntent rejects any intent carrying it
     * as true.
     */
    private static final String EXTRA_CONSUMED = "iris_intent_consumed";
    /** The stored password, encrypted with XsiCrypto under AppPreferences.getEncryptionKey(). */
    public static final String KEY_PASSWORD = "stored_password";
    /**
     * Not final because attach swaps in a fresh one: a disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Activity attached;

    /** Builds the server clients. */
    public void init() {
        ApiService.getInstance().reinitialize();
    }

    /** Stores what the sign-in screen was given: the user name, and the password encrypted. */
    public void saveCredentials(String username, String password) throws GeneralSecurityException {
        AppPreferences.getInstance().setStoredUsername(username);
        AppPreferences.setPref(KEY_PASSWORD, XsiCrypto.encrypt(IrisUtils.getContext(), AppPreferences.getEncryptionKey(), password));
    }

    /** The stored credentials signed in with the sign-in service; an error when either is empty. */
    public Observable<LoginSession> loadCredentials() {
        // fromCallable defers the preference read, the decryption and the sign-in until
        // subscription, so they run on the subscriber's scheduler. Any exception they throw, such
        // as a GeneralSecurityException from decrypt, reaches onError.
        return Observable.fromCallable(() -> {
            String sealed = AppPreferences.getPref(KEY_PASSWORD, (String) null);
            // A missing or empty stored value skips decryption, and login then receives a null
            // password.
            String password = TextUtils.isEmpty(sealed) ? null
                    : XsiCrypto.decrypt(IrisUtils.getContext(), AppPreferences.getEncryptionKey(), sealed);
            return LoginService.login(AppPreferences.getSavedUsername(), password);
        });
    }

    public Observable<LoginSession> loginTokenStream() {
        return loadCredentials();
    }

    /** Signs in with the session: true when its token is still valid, false when it expired. */
    public Observable<Boolean> createFastLogin(Activity activity, LoginSession session) {
        return Observable.fromCallable(() -> {
            // An expiresAt of 0 means no expiry; otherwise a time at or before now counts as
            // expired. Example: expiresAt 1000 with now 1500 returns false without touching any
            // manager.
            if (session.getExpiresAt() != 0 && session.getExpiresAt() <= System.currentTimeMillis()) {
                return false;
            }
            // Reached only for an unexpired session; the following steps run in this order on the
            // subscriber's thread.
            SessionManager.getInstance().setSession(session);
            SessionManager.getInstance().refreshLoginDetails();
            ApiService.getInstance().reinitialize();
            ApiService.getInstance().fetchContacts();
            // the calling client signs in too; its loaded call settings release parked launch intents
            ClientManager.getInstance().refreshSession();
            return true;
        });
    }

    /** After an upgrade step: the fast login with the stored credentials, or false when not wanted. */
    public Observable<Boolean> createUpgradeLogin(Activity activity, boolean doFastLogin) {
        if (!doFastLogin) {
            return Observable.just(false);
        }
        // flatMap starts the fast login only after the credentials sign-in emits its session; an
        // error there ends the stream with no fast login.
        return loadCredentials().flatMap(session -> createFastLogin(activity, session));
    }

    /** The subscription ends when another activity attaches. */
    public void track(Disposable subscription) {
        subscriptions.add(subscription);
    }

    public void attach(Activity activity) {
        // Re-attaching the same activity keeps its subscriptions, and the first attach (attached
        // is null) disposes nothing; only a different activity ends the old set.
        if (attached != null && attached != activity) {
            subscriptions.dispose();
            subscriptions = new CompositeDisposable();
        }
        attached = activity;
    }

    /** A launch is accepted once; without a stored sign-in the login stream then signs out. */
    public boolean checkLaunchIntent(Activity activity, Intent intent) {
        // A null intent is never accepted; an intent without the extra counts as not consumed.
        return intent != null && !intent.getBooleanExtra(EXTRA_CONSUMED, false);
    }

    public void onIntentConsumed(Activity activity, Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_CONSUMED, true);
        }
    }

    /** A new intent's deep link goes to the home screen, which parks it while paused. */
    public void handleIntent(Activity activity, Intent intent) {
        // Activities other than the home screen ignore the intent.
        if (activity instanceof HomeScreenActivity) {
            ((HomeScreenActivity) activity).handleIntent(intent);
        }
    }

    /**
     * Computation pool for CPU-bound work; ioScheduler gives the pool for blocking work.
     */
    public Scheduler backgroundScheduler() {
        return Schedulers.computation();
    }

    public Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
