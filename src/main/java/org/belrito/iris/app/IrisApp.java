/*
 * Owns the process-wide objects. onCreate initialises IrisUtils first, then loads and applies
 * branding, then builds the IrisDatabase and the AppComponent, so the getters return null until it
 * has run. Several getters expose the same database instance. A volatile loggedIn flag, set
 * through setLoginFlag, decides in signOut whether the foreground sign-out action is started.
 * resetSession clears that flag together with the SessionManager session and LoginFlags.started.
 */
package org.belrito.iris.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactDao;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.LoginFlags;

/** The application: it sets up IrisUtils, the database and the app component. */
public class IrisApp extends Application {

    /** ML: messaging only; FULL: messaging and calls; SOFT_PHONE: calls first. */
    public enum AppMode {
        ML_MODE, FULL_MODE, SOFT_PHONE_MODE
    }

    private IrisDatabase database;
    private AppComponent appComponent;
    /**
     * volatile so that a value written on one thread is seen by signOut or resetSession on
     * another.
     */
    private volatile boolean loggedIn;

    @Override
    public void onCreate() {
        super.onCreate();
        IrisUtils.init(this);
        // the branding kept from the server's last answer, before any screen is drawn
        IrisUtils.loadDynamicBranding();
        DynamicBrandingUtils.applyBranding(this);
        database = new IrisDatabase(this);
        appComponent = new AppComponent();
    }

    /** Set by R.string.app_mode (a constant name of AppMode). */
    public AppMode getAppMode() {
        // valueOf matches case-sensitively and throws IllegalArgumentException when the string
        // names no constant, for example "ml_mode" instead of "ML_MODE".
        return AppMode.valueOf(getString(R.string.app_mode));
    }

    public IrisDatabase getDatabase() {
        return database;
    }

    public IrisDatabase getDbHelper() {
        return database;
    }

    public ContactDao getContactDao() {
        // The same IrisDatabase instance, returned under its ContactDao type.
        return database;
    }

    public IrisDatabase getMessageRepository() {
        return database;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setLoginFlag(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Drops the signed-in session so the next sign-in starts afresh. */
    public void resetSession() {
        SessionManager.getInstance().setSession(null);
        SessionManager.getInstance().setState(SessionManager.STATE_SIGNED_OUT);
        loggedIn = false;
        // the next home screen starts the login for the new session
        LoginFlags.started.set(false);
    }

    /**
     * Ends the session: the stored password is dropped (a token error keeps the user name so the
     * user only signs in again), the signed-in notification goes and the activity finishes.
     */
    public void signOut(boolean isTokenError, Activity activity) {
        // SIGNING_OUT holds only until resetSession below sets SIGNED_OUT.
        SessionManager.getInstance().setState(SessionManager.STATE_SIGNING_OUT);
        AppPreferences.setPref(AppComponent.KEY_PASSWORD, (String) null);
        // The user name is kept for a token error and cleared otherwise; the password is always
        // cleared.
        if (!isTokenError) {
            AppPreferences.getInstance().setStoredUsername(null);
        }
        // Checked before resetSession clears loggedIn, so the sign-out action starts only for a
        // session that was marked signed in.
        if (loggedIn) {
            IrisUtils.startForegroundAction(this, "notification_signout");
        }
        resetSession();
        activity.finish();
    }
}
