package org.belrito.iris.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belrito.android.xsilibrary.LoginSession;

import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in of the home screen: the stored credentials (user name and the session token of the
 * last sign-in), the fast login with them, and the subscriptions of the attached activity.
 */
public class AppComponent {

    private static final String EXTRA_CONSUMED = "iris_intent_consumed";
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Activity attached;

    /** Builds the server clients. */
    public void init() {
        ApiService.getInstance().reinitialize();
    }

    /** The stored credentials as a session; an error when the user name or token is missing. */
    public Observable<LoginSession> loadCredentials() {
        return Observable.fromCallable(() -> {
            String username = AppPreferences.getSavedUsername();
            String token = AppPreferences.getPref("login_token", (String) null);
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
                throw new IllegalStateException("no stored credentials");
            }
            long expiry = AppPreferences.getTokenExpiry();
            return new LoginSession(username, token, expiry > 0 ? expiry * 1000 : 0);
        });
    }

    public Observable<LoginSession> loginTokenStream() {
        return loadCredentials();
    }

    /** Signs in with the session: true when its token is still valid, false when it expired. */
    public Observable<Boolean> createFastLogin(Activity activity, LoginSession session) {
        return Observable.fromCallable(() -> {
            if (session.getExpiresAt() != 0 && session.getExpiresAt() <= System.currentTimeMillis()) {
                return false;
            }
            SessionManager.getInstance().setSession(session);
            ApiService.getInstance().reinitialize();
            return true;
        });
    }

    /** After an upgrade step: the fast login with the stored credentials, or false when not wanted. */
    public Observable<Boolean> createUpgradeLogin(Activity activity, boolean doFastLogin) {
        if (!doFastLogin) {
            return Observable.just(false);
        }
        return loadCredentials().flatMap(session -> createFastLogin(activity, session));
    }

    /** The subscription ends when another activity attaches. */
    public void track(Disposable subscription) {
        subscriptions.add(subscription);
    }

    public void attach(Activity activity) {
        if (attached != null && attached != activity) {
            subscriptions.dispose();
            subscriptions = new CompositeDisposable();
        }
        attached = activity;
    }

    /** A launch is accepted once, and only with a stored user name. */
    public boolean checkLaunchIntent(Activity activity, Intent intent) {
        return intent != null && !intent.getBooleanExtra(EXTRA_CONSUMED, false)
                && !TextUtils.isEmpty(AppPreferences.getSavedUsername());
    }

    public void onIntentConsumed(Activity activity, Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_CONSUMED, true);
        }
    }

    /** A new intent replaces the activity's intent, so later reads see it. */
    public void handleIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    public Scheduler backgroundScheduler() {
        return Schedulers.computation();
    }

    public Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
