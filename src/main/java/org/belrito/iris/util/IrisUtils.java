/*
 * Static helpers shared across the app: they turn contact data into display names, initials and
 * sort keys, format dates and phone numbers, build dialogs and tinted drawables, cache web views,
 * manage voicemail files, and answer feature questions. Most methods read the application context
 * that init stores, so init has to run before any of them. The name helpers feed into each other:
 * formatName and formatDbName end in formatFullName, initials come from getNameInitials and
 * firstLetterChars, and detectScript decides whether a name is treated as CJK, which changes the
 * order of the name parts. Shared static state includes the single progress dialog, two web view
 * LRU caches, a lazily created executor and background thread, and the name-order flags that
 * applyContactSortSettings sets. Feature checks mostly combine the config bean from ApiService,
 * which is null until configuration loads, with resource booleans and AppPreferences values.
 */
package org.belrito.iris.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.device.DeviceCapabilities;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.model.VCardBean;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.logging.Logger;
import com.belrito.android.util.NumberFormatter;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.belrito.android.xsilibrary.crypto.XsiCrypto;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.verizon.business.digital.mobile.connect.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.Interceptor;

import org.belrito.iris.activity.ActivityNavigator;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.customviews.DialPadButtonLayout;
import org.belrito.iris.customviews.DialPadLayout;
import org.belrito.iris.datamodel.ExtendedContact;
import org.belrito.iris.datamodel.NotificationItem;
import org.belrito.iris.datamodel.PreLoginMenuItem;
import org.belrito.iris.datamodel.db.CallLogEntry;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.ContactPhone;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.dialogs.ProgressDialog;
import org.belrito.iris.fragments.UpdatePasswordFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.AlertMeSettings;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.NotificationStore;
import org.belrito.iris.managers.PermissionUtils;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.RoomIdResolver;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.notifications.ScfNotificationManager;
import org.belrito.iris.service.ForegroundNotificationService;
import org.belrito.iris.status.StatusTextFormatter;
import org.belrito.iris.voice.VoiceSettings;

/**
 * Every member is static apart from the two nested helper classes, so all state here is per
 * process and shared by every caller.
 */
public class IrisUtils {

    /**
     * Set once by init and read by most helpers; before init runs it is null, and any helper that
     * dereferences it fails.
     */
    private static Context appContext;
    /**
     * Built by getUserAgent on first use and reused for the rest of the process.
     */
    private static String userAgent;
    /**
     * Maps a media id to a file extension; getMediaFilePath reads it and clearVoicemailCache
     * empties it.
     */
    public static Map<String, String> mediaTypes = new HashMap<>();

    public static ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * LRU cache of web views keyed by URL; its capacity is fixed on first use from the number of
     * configured links.
     */
    private static LruCache<String, WebView> webViewCache;
    /**
     * LRU cache with room for a single web view, so storing a second URL evicts the first.
     */
    private static LruCache<String, WebView> secondaryWebViewCache;

    /**
     * Created by getExecutor on first call.
     */
    private static Executor executor;

    /**
     * English application label, cached by getAppName after the first lookup.
     */
    private static String appName;

    /**
     * Started on the first getBackgroundLooper call and kept for the life of the process.
     */
    private static HandlerThread backgroundThread;

    /**
     * Gates formatPhoneNumber; when false, numbers are returned exactly as given.
     */
    private static boolean phoneFormatEnabled = true;

    /**
     * Creates a pool of two worker threads on the first call and returns that same pool on every
     * later call.
     */
    public static Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * Public switch that other code reads and writes.
     */
    public static boolean allowLaunchFromNative;
    /**
     * Set by applyContactSortSettings; true unless the configuration turns on sort order with a
     * "last" default.
     */
    public static boolean sortByFirstName;
    /**
     * Read by formatFullName, joinNames and isFirstNameFirstOrder to choose "First Last" over
     * "Last, First"; set by applyContactSortSettings.
     */
    public static boolean displayFirstNameFirst;
    /**
     * Permission name derived from the package name in init.
     */
    public static String widgetPermission;

    /**
     * Source for randomNumber.
     */
    private static SecureRandom secureRandom = new SecureRandom();
    public static boolean debugFlag = false;
    /**
     * Accepts strings made only of digits, hyphens, parentheses, dots, spaces and plus signs, so
     * "+1 (555) 010-0199" matches and "ext 12" does not; the trailing star would allow an empty
     * string, which isPhoneNumber rejects first.
     */
    private static final Pattern phonePattern = Pattern.compile("^[0-9-(). \\+]*$");

    /**
     * Must run before any helper that reads appContext; for a package named p, the widget
     * permission becomes "p.permission.WIDGET_PROVIDER".
     */
    public static void init(Context context) {
        appContext = context;
        widgetPermission = context.getPackageName() + ".permission.WIDGET_PROVIDER";
    }

    /**
     * At most one progress dialog is tracked at a time; the show and hide helpers share this
     * reference.
     */
    private static ProgressDialog progressDialog;

    /**
     * String resource ids that isProfileField accepts.
     */
    private static ArrayList<Integer> profileFieldIds = new ArrayList<Integer>(Arrays.asList(
            R.string.profile_display_name,
            R.string.profile_first_name,
            R.string.profile_last_name,
            R.string.profile_department));


    /**
     * A null context is ignored. The dialog can be cancelled with Back but not by touching outside
     * it.
     */
    public static void showProgressDialog(final Context context, final String message) {
        if (context == null) {
            return;
        }
        showProgressDialogInternal(context, true, false, message);
    }

    /**
     * Dismisses the tracked dialog only if it is showing; otherwise nothing happens.
     */
    public static void hideProgressDialog() {
        dismissProgressDialog();
    }


    /**
     * If a dialog is already showing, it is left as it is and the new message is dropped, so the
     * first message stays until that dialog is hidden.
     */
    private static void showProgressDialogInternal(final Context context, final boolean cancelable, final boolean canceledOnTouchOutside, final String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        dismissProgressDialog();

        // A null message becomes an empty string so that setMessage always gets a value.
        String overrideMessage = message;
        if (overrideMessage == null) {
            overrideMessage = "";
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(null);
        // The transparent window background lets the custom dialog layout define the whole look.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setMessage(overrideMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        progressDialog.show();
    }

    private static void onDialogDismissed(DialogInterface dialog) {
    }

    /**
     * The reference is cleared only after a successful dismiss of a showing dialog; an exception
     * from dismiss is logged and not rethrown, so callers never see it.
     */
    private static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }
    }

    /**
     * Despite its name, returns initials rather than a full name. When names are not shown
     * first-name-first (a CJK name, or the last-name-first setting), the two parts are swapped so
     * the initials follow the display order. For example, "Ada" and "Lovelace" give "AL" when
     * first-first is on and "LA" when it is off. A lone first name goes through getNameInitials,
     * so "Anne Marie" gives "AM". If no initials result, the method falls back in turn to the
     * display name, the nickname and getFallbackName.
     */
    public static String getContactDisplayName(XsiUser contact) {
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        if (!isFirstNameFirstOrder(firstName, lastName)) {
            firstName = contact.getLastName();
            lastName = contact.getFirstName();
        }
        String initials = "";
        if (!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            initials = getNameInitials(firstName);
        } else {
            if (!TextUtils.isEmpty(firstName)) {
                initials = getInitials(firstName.trim());
            }
            if (!TextUtils.isEmpty(lastName)) {
                initials += getInitials(lastName.trim());
            }
        }
        if (TextUtils.isEmpty(initials)) {
            String fullName = contact.getDisplayName();
            if (TextUtils.isEmpty(fullName)) {
                fullName = contact.getNickname();
            }
            if (TextUtils.isEmpty(fullName)) {
                fullName = getFallbackName(contact);
            }
            // getFallbackName always returns a non-null string, so the trim here has a value to
            // work on; a work number such as "555-0100" then comes back as "#".
            initials = getNameInitials(fullName.trim());
        }
        return initials;
    }

    /**
     * Converts the stored contact through ContactStore and reuses the XsiUser logic; a null
     * contact gives null.
     */
    public static String getDbContactDisplayName(ContactBean contact) {
        if (contact != null) {
            return getContactDisplayName(ContactStore.getInstance().toXsiUser(contact));
        }
        return null;
    }

    /**
     * Returns the first letter or digit exactly as written, so "(bob" gives "b". When the text has
     * no letter or digit, firstLetterChars returns null and copyValueOf throws; the catch logs the
     * error and "" is returned.
     */
    public static String getInitials(String fullName) {
        try {
            if (!TextUtils.isEmpty(fullName)) {
                return String.copyValueOf(firstLetterChars(fullName));
            }
        } catch (Exception e) {
            Logger.error("Utils", "Exception in getInitialsFromDisplayName for " + fullName, e);
        }
        return "";
    }


    /**
     * Works on words split at single spaces. Empty words and words that open with a bracket or
     * quote are dropped, so "john (work) smith" keeps "john" and "smith". With two or more words
     * left, the result is the first usable initial plus the last usable initial after it,
     * upper-cased: "JS". With one word it falls back to getInitials, which does not upper-case.
     * Phone-like text gives "#".
     */
    private static String getNameInitials(String fullName) {
        String initials = "";
        if (!TextUtils.isEmpty(fullName)) {
            fullName = fullName.trim();
            if (isPhoneNumber(fullName)) {
                return "#";
            }
            String[] names = fullName.split(" ");
            List<String> nameParts = new ArrayList<>();
            for (String name : names) {
                if (!TextUtils.isEmpty(name) && !startsWithBracket(name)) {
                    nameParts.add(name);
                }
            }
            // With two or more kept words, if none contains a letter or digit, i reaches the list
            // size, the second loop never runs, and the result is "".
            if (nameParts.size() > 1) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (; i < nameParts.size(); i++) {
                    char[] firstChars = firstLetterChars(nameParts.get(i));
                    if (firstChars != null) {
                        sb.append(firstChars);
                        break;
                    }
                }
                // The last initial is taken only from a word after the one that gave the first initial
                for (int j = nameParts.size() - 1; j > i; j--) {
                    char[] lastChars = firstLetterChars(nameParts.get(j));
                    if (lastChars != null) {
                        sb.append(lastChars);
                        break;
                    }
                }
                initials = sb.toString().toUpperCase();
            } else {
                initials = getInitials(fullName);
            }
        }
        return initials;
    }

    /**
     * Words that begin with these characters are treated as annotations such as "(work)" or
     * "'nick'" and are skipped when taking initials.
     */
    private static boolean startsWithBracket(String word) {
        return word.startsWith("(") || word.startsWith("[") ||
                word.startsWith("{") || word.startsWith("'") ||
                word.startsWith("\"") || word.startsWith("<");
    }

    /**
     * Returns the chars of the first letter-or-digit code point, which is two chars for a
     * supplementary character, or null when there is none.
     */
    private static char[] firstLetterChars(String name) {
        for (int i = 0; i < name.length(); i++) {
            int cp = Character.codePointAt(name, i);
            if (Character.isLetterOrDigit(cp)) {
                return Character.toChars(cp);
            }
        }
        return null;
    }

    /**
     * Unlike getContactDisplayName, this never swaps the order. A lone first name uses
     * getNameInitials ("Mary Ann" gives "MA"). If that yields nothing, or both names are given,
     * one unchanged initial is taken from each present name, so ("anne", "lee") gives "al".
     */
    public static String getInitials(String firstName, String lastName) {
        String initials = "";
        if (!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            initials = getNameInitials(firstName);
            if (!TextUtils.isEmpty(initials)) {
                return initials;
            }
        }
        if (!TextUtils.isEmpty(firstName)) {
            initials = getInitials(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            initials += getInitials(lastName.trim());
        }
        return initials;
    }

    /**
     * Phone-like or empty names go to the "#" bucket; any other name buckets by its upper-cased
     * first character, even when that is not a letter, so "(x" gives "(".
     */
    public static String getFirstLetterBucket(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (isPhoneNumber(name)) {
                return "#";
            }
            return name.substring(0, 1).toUpperCase();
        }
        return "#";
    }

    /**
     * Today gives a short time. Otherwise both dates are moved to local midnight and the
     * difference is divided by a day in milliseconds, so a call at 23:59 yesterday, viewed at
     * 00:01, has age 1 and shows the weekday name. An age under 7 shows the full weekday name;
     * anything older shows a medium date in the default locale.
     */
    public static CharSequence formatCallDate(long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(timestamp);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long age = (today.getTimeInMillis() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        DateFormat dateFormat;
        if (age < 7) {
            dateFormat = new SimpleDateFormat("EEEE");
        } else {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        }

        return dateFormat.format(cal.getTime());
    }

    /**
     * Today's entries use the R.string.today pattern with the short time filled in. Older ones
     * give "<short date>, <short time>"; the midnight truncation affects only the date part.
     */
    public static CharSequence formatDateTime(long time) {
        if (DateUtils.isToday(time)) {
            String today = appContext.getResources().getString(R.string.today);
            return String.format(today, DateFormat.getTimeInstance(DateFormat.SHORT).format(time));
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        return dateFormat.format(cal.getTime()) + ", " + timeFormat.format(time);
    }


    /**
     * Today gives a fixed label; any other day gives only the short date, with no time.
     */
    public static String formatCallLogDate(long time) {

        if (DateUtils.isToday(time)) {
            return appContext.getResources().getString(R.string.calllog_details_today);
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.format(time);
        return dateFormat.format(cal.getTime());
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * nextInt(9000000) yields 0 to 8999999, and adding 1000000 shifts that to 1000000 to 9999999,
     * so the result always has seven digits.
     */
    public static int randomNumber() {
        return secureRandom.nextInt(9000000) + 1000000;
    }


    /**
     * Plays the raw sound resource only when the ringer is in normal mode; silent and vibrate
     * modes play nothing. The completion listener stops and releases the player after one play.
     * Any exception during setup or start is logged and not rethrown.
     */
    public static void playNotificationSound(final int sound) {
        MediaPlayer mp = null;
        try {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    mp = MediaPlayer.create(appContext, sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.stop();
                            mediaPlayer.release();

                        }
                    });
                    mp.start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
            // The player releases itself on completion; only a failed playback is cleaned up here
            try {
                if (mp != null) {
                    mp.release();
                }
            } catch (Exception releaseError) {
                Logger.error("Utils", releaseError.getMessage(), releaseError);
            }
        }
    }

    /**
     * Language code of the default locale, for example "en" or "fr".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A null input gives an empty string rather than null.
     */
    public static String unescapeHtml(String content) {
        if (content == null) {
            return "";
        }
        // Only these entities are decoded, and "&nbsp;" is removed rather than turned into a
        // space. Because "&amp;" is decoded first, "&amp;lt;" ends up as "<".
        return content.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;", "");
    }

    /**
     * If some app handles the meet URL scheme, the incoming URI's host, port, path and query are
     * moved onto that scheme and opened, and the method returns true. Otherwise it opens the store
     * listing for the meet app, first through the market scheme and then through the store web
     * page, and returns false. Returns false after any exception as well.
     */
    public static boolean openMeetUri(Uri uri) {
        try {
            if (isMeetAppInstalled()) {
                String meetUri = appContext.getString(R.string.meetUrlScheme) + "://";
                meetUri += uri.getHost() + ":" + uri.getPort() + uri.getPath() + "?" + uri.getQuery();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(meetUri));
                appContext.startActivity(intent);
                return true;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getString(R.string.meet_app)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getString(R.string.meet_app)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivitySafe(intent);
                }
            }
        } catch (Exception ex) {
            Logger.error("Utils", ex.getLocalizedMessage(), ex);
        }
        return false;
    }

    /**
     * Creates the storageDir folder under name along with any missing parents; the result of
     * mkdirs is not checked.
     */
    public static void createDirectory(String name, String storageDir) {
        File mediaStorageDir = new File(name, storageDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
    }

    /**
     * Tries, in order: work number, home number, email, mobile number, user id, and finally the
     * localized "unknown" string, so it always returns a string.
     */
    private static String getFallbackName(XsiUser user) {
        if (!TextUtils.isEmpty(user.getWorkNumber())) {
            return user.getWorkNumber();
        }
        if (!TextUtils.isEmpty(user.getHomeNumber())) {
            return user.getHomeNumber();
        }
        if (!TextUtils.isEmpty(user.getEmailAddress())) {
            return user.getEmailAddress();
        }
        if (!TextUtils.isEmpty(user.getMobileNumber())) {
            return user.getMobileNumber();
        }
        if (!TextUtils.isEmpty(user.getUserId())) {
            return user.getUserId();
        }
        return appContext.getString(R.string.unknown);
    }

    /**
     * Looks up phone types 8, 2, 0 and 4 in that order and returns the first non-empty number,
     * then the username, then the localized "unknown" string.
     */
    private static String getFallbackContactName(ContactBean contact) {
        ContactPhone workPhone = ContactStore.getInstance().findPhoneByType(contact, 8);
        if (workPhone != null && !TextUtils.isEmpty(workPhone.getNumber())) {
            return workPhone.getNumber();
        }

        ContactPhone mobilePhone = ContactStore.getInstance().findPhoneByType(contact, 2);
        if (mobilePhone != null && !TextUtils.isEmpty(mobilePhone.getNumber())) {
            return mobilePhone.getNumber();
        }

        ContactPhone homePhone = ContactStore.getInstance().findPhoneByType(contact, 0);
        if (homePhone != null && !TextUtils.isEmpty(homePhone.getNumber())) {
            return homePhone.getNumber();
        }

        ContactPhone faxPhone = ContactStore.getInstance().findPhoneByType(contact, 4);
        if (faxPhone != null && !TextUtils.isEmpty(faxPhone.getNumber())) {
            return faxPhone.getNumber();
        }

        if (!TextUtils.isEmpty(contact.getUsername())) {
            return contact.getUsername();
        }

        return appContext.getString(R.string.unknown);
    }

    public static String getDisplayName(XsiUser user) {
        return formatName(user, false);
    }


    /**
     * Falls back to "unknown" only when display, first and last names are all empty, even if a
     * nickname exists; otherwise it formats normally.
     */
    public static String getDisplayNameOrUnknown(XsiUser user) {
        if (TextUtils.isEmpty(user.getDisplayName()) && TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(user.getLastName())) {
            return appContext.getString(R.string.unknown);
        } else {
            return getDisplayName(user);
        }
    }

    public static String getDbDisplayName(ContactBean contact) {
        return formatDbName(contact, false);
    }

    /**
     * A non-empty display name always wins, because formatFullName returns it unchanged. The
     * fallback from getFallbackName is used only when first name, last name and nickname are all
     * empty. For example, with only nickname "ace" set, the result is "ace".
     */
    public static String formatName(XsiUser user, boolean shortNameFormat) {
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String nickName = user.getNickname();
        String displayName = user.getDisplayName();

        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(nickName)) {
            displayName = user.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = getFallbackName(user);
            }
        }
        return formatFullName(displayName, firstName, lastName, nickName, shortNameFormat);
    }


    /**
     * Same rules as formatName, but the fallback comes from the stored contact's phones and
     * username.
     */
    public static String formatDbName(ContactBean contact, boolean shortNameFormat) {
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        String nickName = contact.getNickname();
        String displayName = contact.getDisplayName();

        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(nickName)) {
            displayName = contact.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = getFallbackContactName(contact);
            }
        }
        return formatFullName(displayName, firstName, lastName, nickName, shortNameFormat);
    }


    /**
     * When both first and last names are present: a CJK name joins last then first with no space.
     * Short format uses formatByShortNamePref. Otherwise the name is "Ada Lovelace" with
     * first-first on, or "Lovelace, Ada" with it off. With one part missing, the other is used
     * alone, then the nickname, then "".
     */
    public static String formatFullName(String displayName, String firstName, String lastName, String nickName, boolean shortNameFormat) {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        String result;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            boolean isCjkOrder = isCjkName(firstName, lastName);
            if (shortNameFormat) {
                if (isCjkOrder) {
                    result = lastName + firstName;
                } else {
                    result = formatByShortNamePref(firstName, lastName);
                }
            } else {
                if (isCjkOrder) {
                    result = lastName + firstName;
                } else if (displayFirstNameFirst) {
                    result = firstName + " " + lastName;
                } else {
                    result = lastName + ", " + firstName;
                }
            }
        } else if (!TextUtils.isEmpty(firstName)) {
            result = firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            result = lastName;
        } else if (!TextUtils.isEmpty(nickName)) {
            result = nickName;
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Joins whichever parts are present. CJK names give last then first with no space; first-first
     * gives "First Last"; otherwise "Last, First". With only one part, that part is returned
     * alone, so ("Ada", null) in last-first mode gives "Ada". With both empty, firstName is
     * returned as it was.
     */
    public static String combineNames(String firstName, String lastName) {
        String result;
        boolean isCjk = isCjkName(firstName, lastName);
        boolean isFirstNamePref = isFirstNameFirstOrder(firstName, lastName);
        if (isCjk) {
            result = !TextUtils.isEmpty(lastName) ? lastName + (!TextUtils.isEmpty(firstName) ? firstName : "") : firstName;
        } else if (isFirstNamePref) {
            result = !TextUtils.isEmpty(firstName) ? firstName + (!TextUtils.isEmpty(lastName) ? " " + lastName : "") : lastName;
        } else {
            result = !TextUtils.isEmpty(lastName) ? lastName + (!TextUtils.isEmpty(firstName) ? ", " + firstName : "") : firstName;
        }
        return result;
    }

    /**
     * Sort key chain: display name, then the combined first and last names, then the nickname,
     * then getFallbackContactName; the key is lower-cased. Because the fallback never returns
     * null, the key is never null.
     */
    static String getSortKey(ContactBean contact) {
        String key = contact.getDisplayName();
        if (TextUtils.isEmpty(key)) {
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                key = combineNames(firstName, lastName);
            }
            if (TextUtils.isEmpty(key)) {
                key = contact.getNickname();
            }
            if (TextUtils.isEmpty(key)) {
                key = getFallbackContactName(contact);
            }
        }
        return key.toLowerCase();
    }


    /**
     * Same chain as getSortKey without lower-casing; shortNameFormat does not affect the result.
     */
    public static String getDbNameForDisplay(ContactBean contact, boolean shortNameFormat) {
        String result = contact.getDisplayName();
        if (TextUtils.isEmpty(result)) {
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                result = combineNames(firstName, lastName);
            }
            if (TextUtils.isEmpty(result)) {
                result = contact.getNickname();
            }
            if (TextUtils.isEmpty(result)) {
                result = getFallbackContactName(contact);
            }
        }
        return result;
    }


    /**
     * Uses the primary identifier when set, else the first phone entry with a non-empty number,
     * else "".
     */
    public static String getPreferredIdentifier(ContactBean contact) {
        String identifier = "";
        if (TextUtils.isEmpty(contact.getPrimaryIdentifier())) {
            for (ContactPhone phone : contact.getPhoneNumbers()) {
                if (!TextUtils.isEmpty(phone.getNumber())) {
                    identifier = phone.getNumber();
                    break;
                }
            }
        } else {
            identifier = contact.getPrimaryIdentifier();
        }
        return identifier;
    }

    /**
     * Stops at the first phone entry of the given type, even if that entry's number is empty. Only
     * then, and only when returnDefault is true, does it fall back to the primary identifier. A
     * null contact gives "".
     */
    public static String getPhoneNumberOfType(ContactBean contact, int type, boolean returnDefault) {
        String number = "";
        if (contact != null) {
            for (ContactPhone phone : contact.getPhoneNumbers()) {
                if (phone.getType() == type) {
                    if (!TextUtils.isEmpty(phone.getNumber())) {
                        number = phone.getNumber();
                    }
                    break;
                }
            }
            if (TextUtils.isEmpty(number) && returnDefault) {
                if (!TextUtils.isEmpty(contact.getPrimaryIdentifier())) {
                    number = contact.getPrimaryIdentifier();
                }
            }
        }
        return number;
    }


    /**
     * Decodes with NO_WRAP and builds a string in the platform default charset; malformed Base64
     * makes Base64.decode throw IllegalArgumentException to the caller.
     */
    public static String base64Decode(String strEncoded) {
        byte[] valueDecoded = Base64.decode(strEncoded, Base64.NO_WRAP);
        return new String(valueDecoded);
    }

    /**
     * Prefers the app's external files folder. If that is unavailable or cannot be created, it
     * falls back to the root of shared external storage.
     */
    public static String getLogsDirectory() {
        String name;
        File mediaStorageDir = appContext.getExternalFilesDir(null);

        if (mediaStorageDir == null || (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())) {
            Logger.warn("Utils", "Cannot creates directory for logs storage");
            name = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            name = mediaStorageDir.toString();
        }
        return name;
    }

    public static boolean isApi11OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isApi12OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isApi19OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns null when there is no avatar file or it cannot be decoded. Otherwise the image is
     * masked to a circle and scaled to the platform's notification large-icon size without
     * filtering. Exceptions are logged and give null.
     */
    public static Bitmap loadCircularAvatar(String id) {
        Bitmap bmp = null;
        try {
            File file = ContactStore.getInstance().getAvatarFile(id);
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (original != null) {
                    bmp = toCircleBitmap(original);
                    Resources resources = appContext.getResources();
                    int h = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
                    int w = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
                    bmp = Bitmap.createScaledBitmap(bmp, w, h, false);
                }
            }
        } catch (Exception ex) {
            Logger.error("Utils", ex.getMessage(), ex);
        }
        return bmp;
    }

    /**
     * First paints an opaque circle centred on the bitmap, with a radius of half its width. SRC_IN
     * then keeps the source pixels only where that circle was painted, so everything outside it
     * becomes transparent.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, src, paint);
        return output;
    }

    /**
     * A BitmapDrawable that already holds a bitmap returns that bitmap directly. Any other
     * drawable is drawn into a new ARGB bitmap at its intrinsic size. Drawables that report no
     * size, such as a ColorDrawable reporting -1, get the notification large-icon size instead.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Resources resources = context.getResources();
        int h = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int w = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same as drawableToBitmap, except it always renders into a new bitmap, even for a
     * BitmapDrawable.
     */
    public static Bitmap drawableToBitmapSized(Context context, Drawable drawable) {
        Resources resources = context.getResources();
        int h = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int w = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns defaultValue for null, empty, non-numeric or out-of-range input. parseInt does not
     * trim, so "42" gives 42 while " 42" and "4.2" give the default.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        int valueInt;
        if (value != null && value.length() > 0) {
            try {
                valueInt = Integer.parseInt(value);
            } catch (Exception ignored) {
                valueInt = defaultValue;
            }
        } else {
            valueInt = defaultValue;
        }
        return valueInt;
    }


    /**
     * Each pair of hex digits becomes one byte, high nibble first, so "4142" becomes bytes 0x41
     * and 0x42, which the default charset turns into "AB". A null input is returned as null.
     */
    public static String hexToString(String hex) {
        if (hex != null) {
            int l = hex.length();
            byte[] data = new byte[l / 2];
            for (int i = 0; i < l; i += 2) {
                data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                        + Character.digit(hex.charAt(i + 1), 16));
            }
            return new String(data);

        }
        return hex;
    }

    /**
     * Opens a chooser for sending an email to one recipient with an empty subject and body; a
     * failure to start is logged.
     */
    public static void sendEmail(Context context, String contactEmail) {
        String[] recipients = new String[]{contactEmail};
        String subject = "";
        String body = "";
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_label)));
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.error("Utils", nnf.getMessage(), nnf);
        }
        return version;
    }

    /**
     * Built once, with the version defaulting to "1.0" if the lookup fails. The form is "<fixed
     * prefix> - <English app name> (<version>  Android Mobile)", or "Tablet" when the isTablet
     * resource is set. There are two spaces before "Android" because both appends add one.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            String versionName = "1.0";
            try {
                versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                Logger.error("Utils", e.getMessage(), e);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("bc-uc - ").append(getAppName());
            sb.append(" (").append(versionName).append(" ");
            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                sb.append(" Android Tablet");
            } else {
                sb.append(" Android Mobile");
            }

            sb.append(")");
            userAgent = sb.toString();
        }
        return userAgent;
    }

    /**
     * Reads app_name through a configuration forced to English, so the value does not depend on
     * the device language. It is cached after the first success. Any failure stores a fixed
     * fallback name, which is then also cached.
     */
    public static String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            try {
                Context enContext;
                Configuration configuration = new Configuration(appContext.getResources().getConfiguration());
                configuration.setLocale(java.util.Locale.ENGLISH);
                enContext = appContext.createConfigurationContext(configuration);
                appName = enContext.getText(R.string.app_name).toString();
            } catch (Exception e) {
                Logger.debug("Utils", "Error while reading app name. Setting app name to Connect");
                appName = "Connect";
            }
        }
        return appName;
    }

    /**
     * An explicit sender flag decides first. A group-chat message that names a participant counts
     * as someone else's. Otherwise the sender address is compared with the signed-in user id. A
     * null message is never counted as the user's own.
     */
    public static boolean isOwnMessage(MessageBean message) {
        boolean ownMessage = false;
        if (message == null) {
            return false;
        }
        if (message.isSender() != null) {
            ownMessage = message.isSender();
        } else if ("groupchat".equalsIgnoreCase(message.getType()) && !TextUtils.isEmpty(message.getParticipant())) {
            ownMessage = false;
        } else {
            ownMessage = message.getFrom().equals(ApiService.getInstance().getUserId());
        }
        return ownMessage;
    }

    /**
     * Reads in 100 KB chunks until end of stream and returns all the bytes. The stream is closed
     * in every case, so the caller must not use it afterwards. A read error is logged and gives
     * null.
     */
    public static byte[] readAllBytes(InputStream in) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[100 * 1024];
            for (int l; (l = in.read(buf)) != -1; ) {
                os.write(buf, 0, l);
            }
            return os.toByteArray();
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        } finally {
            try {
                in.close();
                os.close();
            } catch (Exception e) {
                Logger.error("Utils", e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 text with the stored key. If encryption throws or returns an empty
     * string, the plain bytes are written instead. The target is "<files dir>/<user id>_cs.xml",
     * which is overwritten each time. I/O errors are logged, and the stream is closed in finally.
     */
    public static void saveContactStorage(byte[] data) {
        FileOutputStream fos = null;
        try {
            try {
                try {
                    String encryptedContent = XsiCrypto.encrypt(appContext, AppPreferences.getEncryptionKey(), new String(data, StandardCharsets.UTF_8));
                    if (!TextUtils.isEmpty(encryptedContent)) {
                        data = encryptedContent.getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception ex) {
                    Logger.error("Utils", "unable to encrypt contact storage", ex);
                }
                final File contactStorageFile = new File(appContext.getFilesDir().getAbsolutePath() + File.separator + ApiService.getInstance().getUserId() + "_cs.xml");
                fos = new FileOutputStream(contactStorageFile);
                fos.write(data, 0, data.length);
                Logger.debug("Utils", "SyncIssue::SaveContactStorageXML success");
            } catch (IOException e) {
                Logger.error("Utils", e.getMessage(), e);
                Logger.debug("Utils", "SyncIssue::SaveContactStorageXML failed");
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Logger.error("Utils", e.getMessage(), e);
            }
        }
    }

    /**
     * Reads the per-user file written by saveContactStorage. If decryption fails or returns an
     * empty string, the bytes read are kept as they are, so a plaintext file saved by the
     * encryption fallback still loads.
     */
    public static byte[] loadContactStorage() {
        byte[] data = null;
        try {
            final File contactStorageFile = new File(appContext.getFilesDir().getAbsolutePath() + File.separator + ApiService.getInstance().getUserId() + "_cs.xml");
            if (contactStorageFile.exists()) {
                InputStream in = new FileInputStream(contactStorageFile);
                data = IrisUtils.readAllBytes(in);
            }
        } catch (IOException e) {
            Logger.error("Utils", e.getMessage(), e);
        }

        try {
            String decryptedContent = XsiCrypto.decrypt(appContext, AppPreferences.getEncryptionKey(), new String(data, StandardCharsets.UTF_8));
            if (!TextUtils.isEmpty(decryptedContent)) {
                data = decryptedContent.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            Logger.error("Utils", "unable to decrypt contact storage", ex);
        }
        Logger.debug("Utils", "SyncIssue::loadContactStorageXML");
        // When the file is absent or empty, an empty address book document is returned. It
        // contains empty contacts, groups and favourites sections, schema version 5, and a
        // timestamp attribute made of the current timestamp followed by the user agent.
        if (data == null || data.length == 0) {
            Logger.debug("Utils", "SyncIssue::loadContactStorageXML data empty");
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("<contact_storage xmlns=\"").append("bsft-private-storage").append("\">");
            sb.append("<addressbook ");
            sb.append("version=\"1.0\" ");
            sb.append("timestamp=\"").append(TimestampUtils.currentTimestamp()).append(IrisUtils.getUserAgent()).append("\" ");
            sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
            sb.append("xsi:noNamespaceSchemaLocation=\"contact_store.xsd\" ");
            sb.append("schema-version=\"").append("5").append("\"");
            sb.append(">");
            sb.append("<contacts></contacts>");
            sb.append("<groups></groups>");
            sb.append("<favourites></favourites>");
            sb.append("</addressbook>");
            sb.append("</contact_storage>");

            data = sb.toString().getBytes();
        }
        return data;
    }

    /**
     * Reads the system setting that finishes every activity as soon as it is left. It uses
     * Settings.Global from API 17 and Settings.System before that; the setting counts as on only
     * when its value is 1.
     */
    public static boolean isAlwaysFinishActivities(Activity activity) {

        int alwaysFinishActivitiesInt = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinishActivitiesInt = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            alwaysFinishActivitiesInt = Settings.System.getInt(activity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return alwaysFinishActivitiesInt == 1;
    }


    /**
     * Returns Long.MAX_VALUE for null or unparseable input and logs the error.
     */
    public static long parseLongOrMax(String sVal) {
        long lVal = Long.MAX_VALUE;
        try {
            lVal = Long.parseLong(sVal);
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }
        return lVal;
    }


    /**
     * A positive days value adds notification 1008 with singular or plural wording. Zero or a
     * negative value means the password has already expired: the update-password screen opens with
     * the expired flag, and the text uses -days, so -1 is singular and 0 is plural. In every case
     * the current time is stored under the user id.
     */
    public static void showPasswordExpiryMessage(ActivityNavigator navigator, long days) {
        String infoText = "";

        if (days > 0) {
            int displayMessageID = (days == 1 ? R.string.error_password_expires_in_day : R.string.error_password_expires_in_days);
            infoText = Html.fromHtml(String.format(navigator.getString(displayMessageID), days)).toString();
            NotificationItem item = new NotificationItem(1008, infoText, System.currentTimeMillis());
            NotificationStore.getInstance().addNotification(item);
        } else {
            int displayMessageID = (-1 * days == 1 ? R.string.error_password_expired_in_day : R.string.error_password_expired_in_days);
            infoText = Html.fromHtml(String.format(navigator.getString(displayMessageID), -1 * days)).toString();
            UpdatePasswordFragment fragment = new UpdatePasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(UpdatePasswordFragment.ARG_PASSWORD_EXPIRED, true);
            fragment.setArguments(bundle);
            navigator.getFragmentNavigator().showFragment(fragment, UpdatePasswordFragment.TAG);
        }
        AppPreferences.getInstance().setLongPref(ApiService.getInstance().getUserId(), System.currentTimeMillis());
    }

    /**
     * More than one day uses the formatted plural text, exactly one uses the singular text, and
     * zero or less uses the "today" text; all go to notification 1018.
     */
    public static void showTokenExpiryMessage(ActivityNavigator navigator, Integer days) {
        String infoText = "";
        if(days > 1) {
            infoText = Html.fromHtml(String.format(navigator.getString(R.string.error_token_expires_in_days), days.toString())).toString();
        } else if (days == 1) {
            infoText = navigator.getString(R.string.error_token_expires_in_day);
        } else {
            infoText = navigator.getString(R.string.error_token_expires_today);
        }
        NotificationItem item = new NotificationItem(1018, infoText, System.currentTimeMillis());
        NotificationStore.getInstance().addNotification(item);
    }

    /**
     * Same dialog without a neutral button.
     */
    public static Dialog showAlertDialog(final Activity activity, String title, String message, String postiveButtonText, String negativeButtonText, final DialogInterface.OnClickListener clickListener) {
        return showAlertDialogWithNeutral(activity, title, message, postiveButtonText, negativeButtonText, null, clickListener);
    }

    /**
     * Returns null for a finishing activity. The message is parsed as HTML, in compact mode on API
     * 24 and later. The dialog cannot be dismissed by Back or an outside touch. All buttons share
     * one listener, which tells them apart by the which argument. Negative and neutral buttons are
     * added only when their text is non-empty.
     */
    public static Dialog showAlertDialogWithNeutral(final Activity activity, String title, String message, String postiveButtonText, String negativeButtonText, String neutralButtonText, final DialogInterface.OnClickListener clickListener) {
        if (activity.isFinishing()) return null;
        Spanned htmlMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlMessage = Html.fromHtml(message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialogTheme)
                .setTitle(title)
                .setMessage(htmlMessage)
                .setCancelable(false)
                .setPositiveButton(postiveButtonText, clickListener);
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, clickListener);
        }
        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, clickListener);
        }
        AlertDialog alertDialog = builder.create();
        applyButtonColors(alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Button views can be fetched only once the dialog is shown, so the colours are applied from
     * an OnShowListener. This must be called before show(), and it replaces any show listener set
     * earlier.
     */
    public static void applyButtonColors(AlertDialog alertDialog) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                applyButtonColorsOnShow(alertDialog, dialog);
            }
        });
    }


    /**
     * Dark mode colours all three buttons with the primary content text colour; light mode uses
     * the primary background colour. Both colours are resolved through dynamic branding.
     */
    private static void applyButtonColorsOnShow(AlertDialog alertDialog, DialogInterface dialog) {
        if (isDarkModeActive(appContext)) {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryContentText));

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryContentText));

            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryContentText));
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryBackground));

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryBackground));

            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setTextColor(DynamicBrandingUtils.resolveColor(appContext, R.color.PrimaryBackground));
        }
    }

    public static String getDomain() {
        String userId = ApiService.getInstance().getUserId();
        String[] split = userId.split("@");
        if (split != null && split.length > 1) {
            return split[1];
        }
        return null;
    }


    /**
     * Exact, case-sensitive match with the user's domain; an empty argument gives false.
     */
    public static boolean isSameDomain(String domain) {
        return !TextUtils.isEmpty(domain) && domain.equals(getDomain());
    }

    /**
     * Tints the drawable the view already holds with SRC_ATOP, using the branding-resolved colour;
     * a missing context, view or drawable does nothing.
     */
    public static void tintImage(ImageView imageView, @ColorRes int color) {
        if(appContext == null || imageView == null) {
            return;
        }
        Drawable drawableToColorize = imageView.getDrawable();
        if (drawableToColorize != null) {
            drawableToColorize.setColorFilter(DynamicBrandingUtils.resolveColor(appContext, color), PorterDuff.Mode.SRC_ATOP);
        }
    }


    /**
     * Loads the drawable resource, tints it and sets it on the view; a missing context or view
     * does nothing.
     */
    public static void setImageWithTint(ImageView imageView, @DrawableRes int drawable, @ColorRes int color) {
        if(appContext == null || imageView == null) {
            return;
        }
        Drawable drawableToColorize = ContextCompat.getDrawable(appContext, drawable);
        if (drawableToColorize != null) {
            drawableToColorize.setColorFilter(DynamicBrandingUtils.resolveColor(appContext, color), PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawableToColorize);
        }
    }

    public static void tintDrawable(Drawable drawable, @ColorRes int color) {
            if (drawable != null) {
                drawable.setColorFilter(DynamicBrandingUtils.resolveColor(appContext, color), PorterDuff.Mode.SRC_ATOP);
            }
    }

    /**
     * May return null when the resource cannot be loaded.
     */
    public static Drawable getTintedDrawable(@DrawableRes int drawable, @ColorRes int color) {
        Drawable drawableToColorize = ContextCompat.getDrawable(appContext, drawable);
        if (drawableToColorize != null) {
            drawableToColorize.setColorFilter(DynamicBrandingUtils.resolveColor(appContext, color), PorterDuff.Mode.SRC_ATOP);
        }
        return drawableToColorize;
    }

    /**
     * Uses the DrawableCompat tint API on a wrapped drawable instead of a colour filter, with
     * SRC_ATOP as the tint mode.
     */
    public static Drawable getWrappedTintedDrawable(@DrawableRes int drawable, @ColorRes int color) {
        Drawable drawableToColorize = DrawableCompat.wrap(ContextCompat.getDrawable(appContext, drawable));
        if (drawableToColorize != null) {
            int tintColor = DynamicBrandingUtils.resolveColor(appContext, color);
            DrawableCompat.setTintMode(drawableToColorize, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(drawableToColorize, tintColor);
        }
        return drawableToColorize;
    }


    /**
     * Each property starts on its own line. If reading one throws, the lines gathered so far are
     * still returned.
     */
    private static String getDeviceInfo() {
        String info = "";
        try {
            info += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            info += "\n OS API Level: " + Build.VERSION.SDK_INT;
            info += "\n Device: " + Build.DEVICE;
            info += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
            info += "\n RELEASE: " + Build.VERSION.RELEASE;
            info += "\n BRAND: " + Build.BRAND;
            info += "\n DISPLAY: " + Build.DISPLAY;
            info += "\n CPU_ABI: " + Build.CPU_ABI;
            info += "\n CPU_ABI2: " + Build.CPU_ABI2;
            info += "\n HARDWARE: " + Build.HARDWARE;
            info += "\n Build ID: " + Build.ID;
            info += "\n MANUFACTURER: " + Build.MANUFACTURER;
            info += "\n USER: " + Build.USER;
        } catch (Exception e) {
            Logger.error("Utils", "Error getting Device INFO", e);
        }

        return info;
    }

    /**
     * Produces "[Device Logs] [Android OS] [label][version]", with the label and version left
     * empty if the package lookup fails.
     */
    public static String getLogHeader(Context context) {
        String appVersion = "";
        String app = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            app = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.error("Utils", nnf.getMessage(), nnf);
        }
        String deviceOS = "Android OS";
        return "[Device Logs] " + "[" + deviceOS + "] [" + app + "][" + appVersion + "]";
    }

    /**
     * Dates use a timestamp pattern with milliseconds and zone offset. The Build line appears only
     * when a version is known, and is followed by a fixed instant in parentheses rather than the
     * current time. The User line appears only when a stored username exists. If fetching the UDID
     * throws, its line is skipped because the append runs after the lookup.
     */
    public static String getLogSummary(Context context) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String appVersion = "";
        String app = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            app = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.error("Utils", nnf.getMessage(), nnf);
        }

        sb.append("Date:" + sdf.format(new Date()));
        sb.append("\n");
        sb.append("App:" + app);
        sb.append("\n");
        sb.append("Package:" + context.getPackageName());
        sb.append("\n");
        if (!TextUtils.isEmpty(appVersion)) {
            sb.append("Build:" + appVersion);
            sb.append(" (").append(sdf.format(new Date(1614939261176L))).append(")");
            sb.append("\n");
        }

        String uName = AppPreferences.getPref("uName", "");

        if (!TextUtils.isEmpty(uName)) {
            sb.append("User:" + uName);
            sb.append("\n");
        }

        try {
            sb.append("UDID:" + AppPreferences.getInstance().getUdid(uName)).append("\n");
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }

        sb.append("Device:" + IrisUtils.getDeviceInfo());
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns defaultValue only when the resource is missing; any other resource error propagates.
     */
    public static boolean getBooleanResource(Context context, int resId, boolean defaultValue) {
        try {
            return context.getResources().getBoolean(resId);
        } catch (Resources.NotFoundException nf) {
            return defaultValue;
        }
    }


    /**
     * Adding 0x100 before converting guarantees three hex digits, and dropping the first keeps
     * exactly two lowercase digits per byte. So 0x0A gives "10a" then "0a", and -1 gives 255 + 256
     * = "1ff" then "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte byt : bytes) {
            result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * @param subject Subject of the email client
     * @param text    Text for the email
     * @param emails  CC emails
     * @param zipUri  File to be attached (Here a ZIP File).
     */
    public static void sendEmailWithAttachment(Context context, String subject, String text, String[] emails, Uri zipUri) {
        // Addresses are put in CC only when given; no To address is set.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/zip");
        if (emails != null && emails.length > 0) {
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, emails);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The read grant lets the chosen app open the attachment URI; starting the chooser is not
        // wrapped in a try, so failures reach the caller.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, zipUri);
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.title_send_email)));
    }

    /**
     * Reads the raw license resource line by line and joins the lines with no line breaks between
     * them. In a line that contains both title tags, the text from the opening tag up to the start
     * of the closing tag is cut out. Both readers are closed in finally, and errors give whatever
     * text was read so far.
     */
    public static String readLicense() {
        StringBuilder buf = new StringBuilder();
        InputStream licenseStream = null;
        BufferedReader in = null;
        try {
            licenseStream = appContext.getResources().openRawResource(R.raw.license);

            in = new BufferedReader(new InputStreamReader(licenseStream));
            String str;
            while ((str = in.readLine()) != null) {
                if (str.contains("<title>") && str.contains("</title>")) {
                    int startIndex = str.indexOf("<title>");
                    int endIndex = str.indexOf("</title>");
                    CharSequence sequence = str.subSequence(startIndex, endIndex);
                    str = str.replace(sequence, "");
                }
                buf.append(str);
            }
        } catch (Exception ex) {
            Logger.error("Utils", ex.getMessage(), ex);
        } finally {
            try {
                if (licenseStream != null) {
                    licenseStream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                Logger.error("Utils", ex.getMessage(), ex);
            }
        }
        return buf.toString();
    }

    /**
     * Assumes the application context is an IrisApp.
     */
    public static boolean isNotMlMode() {
        return ((IrisApp) appContext.getApplicationContext()).getAppMode() != IrisApp.AppMode.ML_MODE;
    }

    public static String getVoipLabel() {
        return appContext.getString(R.string.voip);
    }

    /**
     * Percent-encodes as UTF-8 and returns the input unchanged if that charset were unsupported.
     */
    public static String urlEncodeUtf8(String s) {
        try {
            return percentEncode(s, "UTF-8");
        } catch (UnsupportedEncodingException ioe) {
            return s;
        }
    }

    /**
     * Uses form encoding, so a space becomes "+", unlike percentEncode, which gives "%20". Null or
     * empty input is returned as it is.
     */
    public static String urlEncodeOrSelf(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("Utils", e.getMessage(), e);
            }
        }
        return s;
    }

    /**
     * Encodes the string to bytes and maps negative bytes to 0–255. Printable ASCII from 0x21 to
     * 0x7E passes through, except quote, percent, angle brackets, square and curly brackets,
     * backslash, caret, backtick, pipe, hash, plus, question mark and ampersand. Every other byte
     * becomes an uppercase %XX. So "a b+c" gives "a%20b%2Bc", and "é" in UTF-8 gives "%C3%A9".
     */
    public static String percentEncode(String s, String charsetName) throws UnsupportedEncodingException {
        final byte[] bytes = s.getBytes(charsetName);
        final StringBuilder buf = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            if (b < 0)
                b += 256;
            if ((b > 0x20 && b < 0x7F) && b != '"' && b != '%' && b != '<' && b != '>' && b != ' ' && b != '[' && b != '\\' && b != ']' && b != '^' && b != '`' && b != '{' && b != '|' && b != '}' && b != '#' && b != '+' && b != '?' && b != '&') {
                buf.append((char) b);
            } else {
                buf.append(String.format("%%%02X", b));
            }
        }
        return buf.toString();
    }

    /**
     * The client is limited to one connection spec that allows TLS 1.2 only, and this replaces the
     * default spec list. The interceptor is applied only when it is not null.
     */
    public static OkHttpClient.Builder createHttpClientBuilder(final Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Takes the cipher suites of the MODERN_TLS spec but limits its protocol versions to TLS
        // 1.2.
        final ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2).build();
        builder.connectionSpecs(Collections.singletonList(tlsSpec));
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder;
    }


    /**
     * Cancel is upper-cased. For the "display by" dialog, compared case-insensitively against its
     * title, Cancel passes which = -1 (the value of DialogInterface.BUTTON_POSITIVE) to the
     * caller's listener instead of dismissing. For every other title, Cancel just dismisses.
     */
    public static void showSingleChoiceDialog(final Context context, CharSequence[] entriesArray, final int checkedItem, final String title, final DialogInterface.OnClickListener listener) {
        final String cancelLabel = context.getString(R.string.cancel).toUpperCase();
        AlertDialog alert = new AlertDialog.Builder(context, R.style.AppAlertDialogTheme)
                .setTitle(title)
                .setSingleChoiceItems(entriesArray, checkedItem, listener)
                .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context.getResources().getString(R.string.display_by).equalsIgnoreCase(title)) {
                            listener.onClick(dialog, -1);
                        } else {

                            dialog.dismiss();
                        }
                    }
                })
                .create();

        alert.show();
        // The button can be fetched only after show(); its colour follows the stored dark-mode
        // preference rather than isDarkModeActive.
        int color = AppPreferences.getPref("key_dark_mode", false) ? R.color.PrimaryContentText : R.color.PrimaryBackground;
        alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(DynamicBrandingUtils.resolveColor(context, color));
    }


    /**
     * True only on tablet resources while the current configuration is landscape.
     */
    public static boolean isTabletLandscape() {
        return appContext.getResources().getBoolean(R.bool.isTablet) &&
                appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Drawer rows open no long-press actions when R.bool.disableLongPress is set. */
    public static boolean isLongPressDisabled() {
        return appContext.getResources().getBoolean(R.bool.disableLongPress);
    }

    /** Secondary screens open in the common dialog (R.bool.commonDialogEnabled). */
    public static boolean isCommonDialogEnabled() {
        return appContext.getResources().getBoolean(R.bool.commonDialogEnabled);
    }

    /** Signed in as a guest (without an account): set by the guest sign-in. */
    public static boolean isGuestMode() {
        return AppPreferences.getPref("guest_mode", false);
    }

    /**
     * Checks the system feature that marks devices running Android apps through ARC.
     */
    public static boolean isArcDevice() {
        return getContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return (networkInfo != null && networkInfo.isConnected());
    }


    /**
     * The first call sizes the cache by the number of configured links, and that size then stays
     * fixed. LruCache rejects a size of zero, so at least one link must be configured. Passing a
     * null view removes the entry for that URL.
     */
    public static void cacheWebView(WebView webview, String url) {
        Logger.debug("Utils", "Storing the webview in the cache");
        if (webViewCache == null) {
            int size = ApiService.getInstance().getConfigBean().getLinkBean().getLinks().size();
            webViewCache = new LruCache<String, WebView>(size);
        }
        if (webview == null) {
            webViewCache.remove(url);
        } else {
            webViewCache.put(url, webview);
        }
    }

    /**
     * With a capacity of one, each new URL pushes out the previous view.
     */
    public static void cacheSecondaryWebView(WebView webview, String url) {
            Logger.debug("Utils", "Storing the webview in the cache");
            if (secondaryWebViewCache == null) {
                secondaryWebViewCache = new LruCache<String, WebView>(1);
            }
            if (webview == null) {
                secondaryWebViewCache.remove(url);
            } else {
                secondaryWebViewCache.put(url, webview);
            }
        }


    /**
     * Returns null when the cache was never created, the URL is null, or no entry exists; a hit
     * also marks the entry as recently used.
     */
    public static WebView getCachedWebView(String url) {
        if (webViewCache == null || url == null) {
            Logger.debug("Utils", "Webview NOT Found in cache");
            return null;
        }
        Logger.debug("Utils", "Webview Found in cache");
        return webViewCache.get(url);
    }

    public static WebView getCachedSecondaryWebView(String url) {
        if (secondaryWebViewCache == null || url == null) {
            Logger.debug("Utils", "Webview NOT Found in cache");
            return null;
        }
        Logger.debug("Utils", "Webview Found in cache");
        return secondaryWebViewCache.get(url);
    }

    /**
     * Only drops the views from both caches; nothing here calls destroy on them.
     */
    public static void clearWebViewCache() {
        if (webViewCache != null) {
            Logger.debug("Utils", "clear webview from cache");
            webViewCache.evictAll();
        }
        if (secondaryWebViewCache != null) {
            secondaryWebViewCache.evictAll();
        }
    }

    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        // An "&" that already starts one of the five named entities is kept, so escaping twice
        // does not double-encode. For example, "a &amp; b" stays unchanged while "a & b" becomes
        // "a &amp; b". The "&" step must run first so the entities added by the later steps are
        // not escaped again.
        return s.replaceAll("&(?!(amp|lt|quot|apos|gt);)", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;")
                .replaceAll("'", "&apos;");
    }

    /**
     * On API 21 and later, formats using the country of the default locale; earlier versions, or a
     * disabled switch, return the number untouched.
     */
    public static String formatPhoneNumber(String number) {
        if (phoneFormatEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
            } else {
                return number;
            }
        } else {
            return number;
        }
    }

    /**
     * Uses the network country first and the SIM country if that is empty, upper-cases it, and
     * maps it through libphonenumber, so "us" gives "+1". An unknown region maps to 0, and that,
     * or having no telephony service, gives null.
     */
    public static String getCountryCallingCode(Context context) {
        String countryCode = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String localeIso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(localeIso)) {
                localeIso = tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(localeIso)) {
                localeIso = localeIso.toUpperCase();
                int cc = PhoneNumberUtil.getInstance().getCountryCodeForRegion(localeIso);
                if (cc > 0) {
                    countryCode = "+" + cc;
                }
            }
        }
        return countryCode;
    }

    /**
     * Order: primary contact number, home, mobile, work, office; for an ExtendedContact, then
     * company name and organization. Each candidate goes through NumberFormatter, and "" is
     * returned when none is set.
     */
    public static String getPreferredIdentifier(XsiUser contact) {
        String result = "";
        if (contact.hasPrimaryContact() && !TextUtils.isEmpty(contact.getPrimaryContact().getNumber())) {
            result = NumberFormatter.formatNumber(contact.getPrimaryContact().getNumber());
        } else if (!TextUtils.isEmpty(contact.getHomeNumber())) {
            result = NumberFormatter.formatNumber(contact.getHomeNumber());
        } else if (!TextUtils.isEmpty(contact.getMobileNumber())) {
            result = NumberFormatter.formatNumber(contact.getMobileNumber());
        } else if (!TextUtils.isEmpty(contact.getWorkNumber())) {
            result = NumberFormatter.formatNumber(contact.getWorkNumber());
        } else if (!TextUtils.isEmpty(contact.getOfficeNumber())) {
            result = NumberFormatter.formatNumber(contact.getOfficeNumber());
        } else if (contact instanceof ExtendedContact) {
            ExtendedContact extendedContact = (ExtendedContact) contact;
            if (!TextUtils.isEmpty(extendedContact.getCompanyName())) {
                result = NumberFormatter.formatNumber(extendedContact.getCompanyName());
            } else if (!TextUtils.isEmpty(extendedContact.getOrganization())) {
                result = NumberFormatter.formatNumber(extendedContact.getOrganization());
            }
        }
        return result;
    }

    /**
     * Empty or null gives false. Because spaces are allowed, a whitespace-only string such as " "
     * counts as a phone number.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return phonePattern.matcher(number).matches();
    }

    /**
     * A null context does nothing; the copied text is also written to the info log.
     */
    public static void copyToClipboard(Context context, String copyText) {
        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ClipBoardData", copyText);
            clipboard.setPrimaryClip(clip);
            Logger.info("Utils", "Copied Clipboard Data is: " + copyText);
        }
    }


    /**
     * The menu array is flat, with five entries per item. With i stepping 0, 5, 10 and so on, item
     * k reads index 5k plus each field offset taken from the integer resources. The domain is read
     * only when its index falls inside the array. Items whose label is the manual-region string
     * are flagged. Duplicates and invalid items are skipped. An exception stops parsing but keeps
     * the items found so far, and the TypedArray is always recycled.
     */
    public static List<PreLoginMenuItem> getPreLoginMenuItems(Context context) {
        Resources res = context.getResources();
        TypedArray preloginMenuArray = res.obtainTypedArray(R.array.preLoginMenu);
        List<PreLoginMenuItem> preLoginMenuItems = new ArrayList<PreLoginMenuItem>();
        try {
            if (preloginMenuArray.length() > 0) {
                for (int i = 0; i < preloginMenuArray.length(); i = i + 5) {
                    PreLoginMenuItem item = new PreLoginMenuItem();
                    int labelResId = preloginMenuArray.getResourceId(res.getInteger(R.integer.ucaas_label) + i, 0);
                    if (labelResId == R.string.region_manual) {
                        item.setRegionManual(true);
                    }
                    item.setLabel(preloginMenuArray.getString(res.getInteger(R.integer.ucaas_label) + i));
                    item.setLoginUrl(preloginMenuArray.getString(res.getInteger(R.integer.ucaas_loginUrl) + i));
                    item.setXsiPath(preloginMenuArray.getString(res.getInteger(R.integer.ucaas_xsiPath) + i));
                    int domainIndex = res.getInteger(R.integer.ucaas_domain) + i;
                    if (domainIndex < preloginMenuArray.length()) {
                        item.setDomain(preloginMenuArray.getString(domainIndex));
                    }
                    if (!preLoginMenuItems.contains(item) && item.isValid()) {
                        preLoginMenuItems.add(item);
                    }
                }
            }
        } catch (Exception exp) {
            Logger.error("Utils", "Exception while parsing preLoginMenu.", exp);
        } finally {
            preloginMenuArray.recycle();
        }
        return preLoginMenuItems;
    }

    /**
     * Case-sensitive prefix test, so "image/png" passes and "Image/png" does not.
     */
    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static void showContextMenu(Fragment fragment, View view) {
        showContextMenuWithData(fragment, view, null);
    }

    /**
     * Registers the view only for as long as it takes to open the menu, so long-pressing it later
     * does not open one. The bundle is stored as the view's tag under R.id.data for the menu
     * handler to read. Does nothing when the fragment has no live activity.
     */
    public static void showContextMenuWithData(Fragment fragment, View view, Bundle bundle) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.registerForContextMenu(view);
            view.setTag(R.id.data, bundle);
            fragment.getActivity().openContextMenu(view);
            fragment.unregisterForContextMenu(view);
        }
    }

    /**
     * Reapplies branding from JSON saved earlier; nothing happens when none is stored.
     */
    public static void loadDynamicBranding() {
        String json = AppPreferences.getPref("KEY_DYNAMIC_BRANDING", null);
        if (!TextUtils.isEmpty(json)) {
            setBrandingFromJson(json);
        }
    }

    /**
     * Saves the JSON before parsing it; malformed JSON makes Gson throw, and that exception
     * reaches the caller.
     */
    private static void setBrandingFromJson(String json) {
        AppPreferences.setPref("KEY_DYNAMIC_BRANDING", json);
        Gson gson = new Gson();
        DynamicBrandingResponse brandingResponse = gson.fromJson(json, DynamicBrandingResponse.class);
        applyDynamicBranding(brandingResponse);
    }

    public static void applyDynamicBranding(DynamicBrandingResponse brandingResponse) {
        DynamicBrandingUtils.setBrandingResponse(brandingResponse);
    }

    /**
     * Null until the first read; afterwards it mirrors the stored preference, which
     * setUcaasPresence keeps equal.
     */
    private static Boolean ucaasPresenceCache;

    /**
     * Requires both ucaas mode and the stored presence flag.
     */
    public static boolean isUcaasPresenceEnabled() {
        if (ucaasPresenceCache == null) {
            ucaasPresenceCache = AppPreferences.getInstance().getUcaasPresence();
        }
        return isUcaasMode() && ucaasPresenceCache;
    }

    /**
     * Updates the memory copy and the preference together so later reads stay consistent without
     * reloading.
     */
    public static void setUcaasPresence(boolean value) {
        ucaasPresenceCache = value;
        AppPreferences.getInstance().setUcaasPresence(value);
    }


    /**
     * With config loaded, its presence flag is used and also persisted, so calls made before
     * config is available next time can use the stored value. The result further requires
     * isUcaasPresenceEnabled.
     */
    public static boolean isPresenceEnabled() {
        boolean status = false;
        ConfigDetailsBean configBean = ApiService.getInstance().getConfigBean();
        if (configBean == null) {
            status = AppPreferences.getInstance().getPresenceEnabledPref();
        } else {
            status = configBean.isScfPresenceEnabled();
            AppPreferences.getInstance().setPresenceEnabled(status);
        }
        return isUcaasPresenceEnabled() && status;
    }


    public static void setStoredUsername(String username) {
        AppPreferences.getInstance().setStoredUsername(username);
    }

    public static String getStoredUsername() {
        return AppPreferences.getInstance().getStoredUsername();
    }


    /**
     * Compares the intrinsicMode resource with "ucaas", ignoring case.
     */
    public static boolean isUcaasMode() {
        return appContext.getString(R.string.intrinsicMode).equalsIgnoreCase("ucaas");
    }

    public static String getConfigFileName() {
        return isUcaasMode() ? "config-uc1s.xml" : "config.xml";
    }

    public static boolean isSelfActivationEnabled() {
        return appContext.getResources().getBoolean(R.bool.ucaasSelfActivation);
    }

    /**
     * True when at least one activity resolves a bare URI made of the meet scheme; any error
     * counts as not installed.
     */
    private static boolean isMeetAppInstalled() {
        boolean isAppInstalled = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(appContext.getString(R.string.meetUrlScheme) + "://"));
            List<ResolveInfo> activities = appContext.getPackageManager().queryIntentActivities(intent, 0);
            isAppInstalled = activities.size() > 0;
        } catch (Exception e) {
            Logger.error("Utils", "Error while checking meetMe app installed or not", e);
        }
        return isAppInstalled;
    }

    /**
     * Only in ucaas mode with a database: looks up by number first, then by username if nothing
     * was found; otherwise null.
     */
    public static CallLogEntry findDbContact(String number, String username) {
        CallLogEntry contact = null;
        IrisDatabase database = ((IrisApp) appContext.getApplicationContext()).getDatabase();
        if (database != null && IrisUtils.isUcaasMode()) {
            if (!TextUtils.isEmpty(number)) {
                contact = database.findByNumber(number);
            }
            if (contact == null) {
                if (!TextUtils.isEmpty(username)) {
                    contact = database.findByUsername(username);
                }
            }
        }
        return contact;
    }

    /**
     * Skipped in ucaas mode, and also when both conference id and PIN are already set. If only one
     * is set, both are rewritten from the vCard. The vCard is found by nickname, falling back to
     * login name. For example "1234#;5678#" becomes id "1234" and PIN "5678"; without a ";" only
     * the id is set.
     */
    public static void fillMissingConferenceInfo(XsiUser profile) {
        if (isUcaasMode()) return;
        if (profile != null) {
            String key = profile.getNickname();
            if (!(TextUtils.isEmpty(profile.getConfCallId()) || TextUtils.isEmpty(profile.getConfCallPin()))) {
                return;
            }
            if (TextUtils.isEmpty(key)) {
                key = profile.getLoginName();
            }
            if (!TextUtils.isEmpty(key)) {
                IrisDatabase database = ((IrisApp) appContext.getApplicationContext()).getDatabase();
                if (database != null) {
                    VCardBean vcard = database.getVCard(key);
                    if (vcard != null) {
                        String confCall = vcard.getConfCall();
                        if (!TextUtils.isEmpty(confCall)) {
                            // Format: confId;confPin, "#" characters are dropped
                            confCall = confCall.replaceAll("#", "");
                            String confInfo[] = confCall.split(";");
                            if (confInfo != null && confInfo.length > 0) {
                                profile.setConfCallId(confInfo[0]);
                                if (confInfo.length > 1) {
                                    profile.setConfCallPin(confInfo[1]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty, "Unavailable" or "Unknown" become the localized unknown-caller text. "Private" and
     * "Anonymous" map to their own localized strings. All comparisons ignore case, and any other
     * caller text is returned unchanged.
     */
    public static String getCallerDisplayName(final String caller) {
        String formattedCaller = caller;
        if (TextUtils.isEmpty(caller) || "Unavailable".equalsIgnoreCase(caller) || "Unknown".equalsIgnoreCase(caller)) {
            formattedCaller = getContext().getString(R.string.unknown_caller);
        }
        if ("Private".equalsIgnoreCase(formattedCaller)) {
            formattedCaller = getContext().getString(R.string.private_number);
        } else if ("Anonymous".equalsIgnoreCase(formattedCaller)) {
            formattedCaller = getContext().getString(R.string.anonymous_number);
        }
        return formattedCaller;
    }


    /**
     * Expects the session username to contain "@"; the part before it names the folder, so "u1@d"
     * gives "<external files>/u1/voicemail". The folder is created if needed.
     */
    public static File getVoicemailDirectory(Context context) {
        File voicemailDir;
        String shortUserName;

        SessionManager manager = SessionManager.getInstance();
        String username = manager.getUsername();
        shortUserName = username.substring(0, username.indexOf("@"));
        voicemailDir = new File(context.getExternalFilesDir(null) + File.separator + shortUserName + File.separator + "voicemail");
        voicemailDir.mkdirs();
        return voicemailDir;
    }


    /**
     * Clears the media-type map first, even when the method then returns because neither storage
     * permission is held. The user comes from the session, or else from the stored username, and
     * the part before "@" is used when present. Files directly inside the voicemail folder are
     * deleted, then the folder itself.
     */
    public static void clearVoicemailCache(Context context) {
        mediaTypes.clear();
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        String shortUName;
        String uName = SessionManager.getInstance().getUsername();
        if (!TextUtils.isEmpty(uName)) {
            shortUName = uName.contains("@") ? uName.substring(0, uName.indexOf("@")) : uName;
        } else {
            uName = AppPreferences.getPref("uName", null);
            if (!TextUtils.isEmpty(uName)) {
                shortUName = uName.contains("@") ? uName.substring(0, uName.indexOf("@")) : uName;
            } else {
                return;
            }
        }
        File voiceMailDir = new File(context.getExternalFilesDir(null) + File.separator + shortUName + File.separator + "voicemail");
        if (voiceMailDir.exists()) {
            if (voiceMailDir.isDirectory()) {
                String[] children = voiceMailDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(voiceMailDir, children[i]).delete();
                }
            }
            voiceMailDir.delete();
        }
    }




    /**
     * Unlike clearVoicemailCache, this expects the username to contain "@". Only "<id>.wav" is
     * deleted, and the outcome is logged.
     */
    public static void deleteVoicemail(Context context, String id) {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        String shortUName;
        String uName = SessionManager.getInstance().getUsername();
        if (!TextUtils.isEmpty(uName)) {
            shortUName = uName.substring(0, uName.indexOf("@"));
        } else {
            uName = AppPreferences.getPref("uName", null);
            if (!TextUtils.isEmpty(uName)) {
                shortUName = uName.substring(0, uName.indexOf("@"));
            } else {
                return;
            }
        }
        File voicemailFile = new File(context.getExternalFilesDir(null) + File.separator + shortUName + File.separator + "voicemail" + File.separator + id + ".wav");
        if (voicemailFile.exists()) {
            boolean isDeleted = voicemailFile.delete();
            Logger.debug("Utils", "Individual Voicemail Deletion is " + isDeleted);
        }
    }

    /**
     * The extension comes from mediaTypes, or is "mov" for media type 512 and "wav" otherwise,
     * then lower-cased. For example id "v1" with no map entry and type 512 gives
     * ".../voicemail/v1.mov". Building the path also creates the folder through
     * getVoicemailDirectory.
     */
    public static String getMediaFilePath(Context context, String mediaID, int mediaType) {
        String mediaTypeElement = mediaTypes.get(mediaID);
        Logger.debug("Utils", "mediaType " + mediaTypeElement);
        if (TextUtils.isEmpty(mediaTypeElement)) {
            if (mediaType == 512) {
                mediaTypeElement = "mov";
            } else {
                mediaTypeElement = "wav";
            }
        }
        return new File(getVoicemailDirectory(context) + File.separator + mediaID + "." + mediaTypeElement.toLowerCase()).getAbsolutePath();
    }


    /**
     * Logging level for the http client logger.
     */
    public static okhttp3.logging.HttpLoggingInterceptor.Level getLoggingLevel() {
        AppPreferences.getPref("enable_logging", true);
        // The disable_logging resource decides alone: NONE when it is set, otherwise BASIC, which
        // logs request and response lines.
        boolean disableLogging = appContext.getResources().getBoolean(R.bool.disable_logging);
        if (disableLogging) {
            return okhttp3.logging.HttpLoggingInterceptor.Level.NONE;
        }
        return okhttp3.logging.HttpLoggingInterceptor.Level.BASIC;
    }


    public static boolean isAccessibleContact(String userId) {
        if (isUcaasMode()) {
            IrisDatabase database = ((IrisApp) getContext().getApplicationContext()).getDatabase();
            if (database != null) {
                CallLogEntry entry = database.findByNumber(userId);
                if (entry != null && !TextUtils.isEmpty(entry.getDisplayName())) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Converts an array to a differently typed one of the same length.
     */
    public static class ArrayConverter<TSrcClass, TTargetClass> {

        public TSrcClass[] elements;

        public ArrayConverter(TSrcClass[] elements) {
            this.elements = elements;
        }

        /**
         * The cast is unchecked at compile time, but storing an element that is not an instance of
         * clazz throws ArrayStoreException at run time.
         */
        @SuppressWarnings("unchecked")
        public TTargetClass[] toArray(Class<TTargetClass> clazz) {
            TTargetClass[] typedArray = (TTargetClass[]) Array.newInstance(clazz, elements.length);
            int i = 0;
            for (final TSrcClass element : this.elements) {
                typedArray[i] = (TTargetClass) element;
                i++;
            }
            return typedArray;
        }
    }


    /**
     * Minimal holder for a possibly null value; there is no presence test, so callers check
     * whether get() returns null.
     */
    public static class OptionalValue<T> {
        private final T value;

        private OptionalValue() {
            this.value = null;
        }

        private OptionalValue(T value) {
            this.value = value;
        }

        /**
         * One shared empty instance is returned by empty(), while of(null) creates a separate
         * holder that also returns null.
         */
        private static final OptionalValue<?> EMPTY = new OptionalValue<>();

        public static <T> OptionalValue<T> of(T value) {
            return new OptionalValue<>(value);
        }

        @SuppressWarnings("unchecked")
        public static <T> OptionalValue<T> empty() {
            return (OptionalValue<T>) EMPTY;
        }

        public T get() {
            return value;
        }
    }

    /**
     * Needs loaded config, a mode other than ML or softphone-without-presence, and a non-empty SMS
     * domain.
     */
    public static boolean isSmsEnabled() {
        if (ApiService.getInstance().getConfigBean() != null && !isMlOrSoftPhoneWithoutPresence()) {
            return !TextUtils.isEmpty(ApiService.getInstance().getConfigBean().getSmsDomain());
        }
        return false;
    }

    public static String getSmsDomainSuffix() {
        if (ApiService.getInstance().getConfigBean() != null) {
            String smsDomain = ApiService.getInstance().getConfigBean().getSmsDomain();
            if (!TextUtils.isEmpty(smsDomain)) {
                if (smsDomain.startsWith("@")) {
                    return ApiService.getInstance().getConfigBean().getSmsDomain();
                }
                return "@" + smsDomain;
            }
        }
        return "";
    }

    public static TextView.OnEditorActionListener createDoneActionListener(final EditText editText) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                Logger.debug("Utils", "Editor actionId " + actionId);
                // Treat the "done" action as an Enter key press
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs; only a key-down Enter event is sent.
                return false;
            }
        };
    }

    /**
     * An empty help URL resource does nothing; a start failure shows a toast through
     * startActivitySafe.
     */
    public static void openHelpUrl() {
        String helpURL = appContext.getString(R.string.helpURL);
        if (!TextUtils.isEmpty(helpURL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafe(intent);
        }
    }

    public static boolean isUcaasModeActive() {
        return isUcaasMode();
    }

    /**
     * StateListDrawable uses the first state that matches, so the pressed entry must be added
     * before the empty catch-all entry, or the pressed colour would never appear.
     */
    public static StateListDrawable createPressedStateDrawable(Resources resources, int base, int text, int textSelected) {

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createTintedDrawable(resources, base, textSelected));
        drawable.addState(new int[]{}, createTintedDrawable(resources, base, text));
        return drawable;
    }

    /**
     * mutate gives each copy its own state, so tinting the pressed copy does not recolour the
     * normal copy loaded from the same resource.
     */
    private static Drawable createTintedDrawable(Resources resources, int baseResId, int tintColor) {
        Drawable drawable = resources.getDrawable(baseResId).mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }


    /**
     * The resource flag defaults to true. When it is on and the app is not in ML mode, loaded
     * config decides, and missing config gives false. When the flag is off, or in ML mode, the
     * flag itself is returned, so ML mode with the flag on gives true.
     */
    public static boolean isUpdatePasswordMenuEnabled() {
        boolean enabled = getBooleanResource(getContext(), R.bool.enableUpdatePasswordMenu, true);
        if (enabled && !isMlMode()) {
            ConfigDetailsBean config = getConfigBean();
            if (config != null) {
                return config.isUpdatePasswordEnabled();
            }
        } else {
            return enabled;
        }
        return false;
    }

    /**
     * Null until configuration has loaded; callers here check for that.
     */
    public static ConfigDetailsBean getConfigBean() {
        return ApiService.getInstance().getConfigBean();
    }

    public static boolean isPersonalAssistantEnabled() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.isPersonalAssistantEnabled();
        }
        return false;
    }

    public static boolean isMlMode() {
        return ((IrisApp) appContext.getApplicationContext()).getAppMode() == IrisApp.AppMode.ML_MODE;
    }

    public static boolean isFullMode() {
        return ((IrisApp) appContext.getApplicationContext()).getAppMode() == IrisApp.AppMode.FULL_MODE;
    }

    public static boolean isSoftPhoneMode() {
        return ((IrisApp) appContext.getApplicationContext()).getAppMode() == IrisApp.AppMode.SOFT_PHONE_MODE;
    }

    /**
     * Off when the feature flag is off. With a deployment model in config, the answer is whether
     * the "presence" component is present, with true as that lookup's default. Without one, the
     * answer is whether the app is in full mode.
     */
    public static boolean isPresenceComponentEnabled() {
        if (FeatureFlags.getInstance().isPresenceFeature()) {
            ConfigDetailsBean config = getConfigBean();
            if (config != null && config.getDeploymentModel() != null) {
                return config.getDeploymentModel().isComponentPresent("presence", true);
            }
            return isFullMode();
        }
        return false;
    }

    public static boolean isMlOrSoftPhoneWithoutPresence() {
        return (isMlMode() || (isSoftPhoneMode() && !isPresenceComponentEnabled()));

    }


    public static boolean isCallHistoryEnabled() {
        return isBasicCallHistory() || isEnhancedCallHistory();
    }

    /**
     * Missing config defers to the feature flag; config with basic history disabled gives false.
     */
    public static boolean isBasicCallHistory() {
        ConfigDetailsBean config = getConfigBean();
        if (config == null || (config.isBasicCallHistoryEnabled())) {
            return FeatureFlags.getInstance().isBasicCallHistoryFeature();
        }
        return false;
    }

    /**
     * Requires both basic and enhanced history in config, when config is present, plus the feature
     * flag.
     */
    public static boolean isEnhancedCallHistory() {
        ConfigDetailsBean config = getConfigBean();
        if (config == null || (config.isBasicCallHistoryEnabled() && config.isEnhancedCallHistoryEnabled())) {
            return FeatureFlags.getInstance().isEnhancedCallHistoryFeature();
        }
        return false;
    }

    /**
     * Needs the stored preference and direct calling available outside ML mode.
     */
    public static boolean isVoipOptionsEnabled() {
        boolean prefEnabled = AppPreferences.getPrefOrDefault("voip_options", false);
        return prefEnabled && isDirectCallingAvailable();
    }

    public static boolean isDirectCallingAvailable() {
        return !isMlMode() && VoiceSettings.getInstance().isDirectCallingSupported();
    }


    public static boolean isAutoConfigureAnywhere() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.isAutoConfigureAnywhereEnabled();
        }
        return false;
    }

    /**
     * Phones always give false; a tablet counts as lacking cellular when it has no telephony
     * service or reports no phone type.
     */
    public static boolean isTabletWithoutCellular() {
        boolean tablet = appContext.getResources().getBoolean(R.bool.isTablet);
        if (tablet) {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        }
        return false;
    }

    /**
     * An explicit deployment type must equal "ott". When it is empty, the XSI deployment type
     * decides, and an empty value there also counts as ott. Missing config gives false.
     */
    public static boolean isOttDeployment() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            String deploymentType = config.getDeploymentType();
            if (TextUtils.isEmpty(deploymentType)) {
                deploymentType = config.getXsiDeploymentType();
                return TextUtils.isEmpty(deploymentType) || "ott".equals(deploymentType);
            }
            return "ott".equals(deploymentType);
        }
        return false;
    }

    /**
     * Uses the stored background start time: stored 16 minutes ago gives true and 10 minutes ago
     * gives false. A value of 0, or none stored, gives false.
     */
    public static boolean isBackgroundTimeoutExceeded() {
        AppPreferences prefs = AppPreferences.getInstance();
        long backgroundTime = prefs.getLongPref("BACKGROUND_START_TIME", 0L);
        if (backgroundTime > 0) {
            return System.currentTimeMillis() - backgroundTime > TimeUnit.MINUTES.toMillis(15L);
        }
        return false;
    }

    /**
     * Strips the first two hex digits of the colour int, so opaque 0xFF112233 becomes "ff112233"
     * and then "#112233".
     */
    public static String toHexColor(@ColorRes int resID) {
        final int colorInt = DynamicBrandingUtils.resolveColor(getContext(), resID);
        return "#" + Integer.toHexString(colorInt).substring(2);
    }

    public static String getBroadWorksAnywherePhone() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.getBroadWorksAnywherePortalPhoneNumber();
        }
        return null;
    }

    public static boolean isPresenceHidden() {
        if (isUcaasMode() && getConfigBean() != null) {
            // True in ucaas mode with config loaded when the resolver reports that self presence
            // is hidden.
            return RoomIdResolver.getInstance().isSelfPresenceHidden();
        }
        return false;
    }

    /**
     * False when no user is signed in. The signed-in user, compared ignoring case, uses the self
     * setting; others use the resolver in ucaas mode and false otherwise.
     */
    public static boolean isPresenceHiddenFor(String userId) {
        if (ApiService.getInstance().getUserId() == null) {
            return false;
        }
        if (ApiService.getInstance().getUserId().equalsIgnoreCase(userId)) {
            return isPresenceHidden();
        } else {
            if (isUcaasMode()) {
                return RoomIdResolver.getInstance().isOtherPresenceHidden();
            }
        }
        return false;
    }

    /**
     * Only phone-like text is stripped, so "(555) 010-0199" becomes "5550100199"; names pass
     * through untouched.
     */
    public static String stripPhoneSeparators(String number) {
        if (IrisUtils.isPhoneNumber(number)) {
            return PhoneNumberUtils.stripSeparators(number);
        }
        return number;
    }

    /**
     * Builds a new offline presence that keeps the old location and status text; a null input
     * returns null.
     */
    public static PresenceBean copyOfflinePresence(PresenceBean status) {
        if (status != null) {
            PresenceBean offlineStatus = new PresenceBean(PresenceRenderer.createPresenceStatus(PresenceBean.PresenceState.PRESENCE_OFFLINE));
            offlineStatus.setLocation(status.getLocation());
            offlineStatus.setStatus(status.getStatus());
            return offlineStatus;
        }
        return status;
    }

    /**
     * Unlike most config checks here, missing config counts as enabled.
     */
    public static boolean isDualPersonaEnabled() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.isDualPersonaEnabled();
        }
        return true;
    }

    /**
     * Requires both a saved username and the autoLogin preference.
     */
    public static boolean isAutoLoginEnabled() {
        return !TextUtils.isEmpty(AppPreferences.getSavedUsername()) && AppPreferences.getPref("autoLogin", false);
    }

    /**
     * Reads the configured pause: "0" gives ";" and "3" gives ",,,". Values above 10, negative
     * values, non-numeric text and missing config all end in the ",," default, with a parse
     * failure also logged.
     */
    public static String getConferencePauseString() {
        try {
            final ConfigDetailsBean configDetailsBean = getConfigBean();
            if (configDetailsBean != null) {
                final String conferencePause = configDetailsBean.getConferencePause();
                if (!TextUtils.isEmpty(conferencePause)) {
                    final int pauseNumber = Integer.parseInt(conferencePause);
                    if (pauseNumber == 0) {
                        return ";";
                    } else if (pauseNumber > 0 && pauseNumber <= 10) {
                        // Append that many number of ,
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < pauseNumber; i++) {
                            builder.append(",");
                        }
                        return builder.toString();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Utils", "Error while fetching pause character", e);
        }
        // default two ,,
        return ",,";
    }

    /**
     * On API 26 and later the service is started as a foreground service, which requires it to
     * call startForeground promptly; earlier versions use a plain start.
     */
    public static void startForegroundAction(final Context context, String action) {
        final Intent foregroundIntent = new Intent(getContext(), ForegroundNotificationService.class);
        foregroundIntent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(foregroundIntent);
        } else {
            context.startService(foregroundIntent);
        }
    }

    public static boolean isXsiWidgetEnabled() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.isXSIWidgetEnabled();
        }
        return false;
    }

    /**
     * Disables the launch-from-native component when softphone is on, or when the outgoing option
     * is 0, 2, 4 or -1; any other option, such as 1 or 3, enables it. Errors are logged.
     */
    public static void updateDirectCallingSetting(final Context context, boolean softphoneEnabled) {
        try {
            CallSettings callSettings = CallSettings.getInstance();
            final int outgoingCallOption = callSettings.getOutgoingCallOption();
            if (softphoneEnabled || outgoingCallOption == 0 || outgoingCallOption == 2 || outgoingCallOption == 4 || outgoingCallOption == -1) {
                setSchemaLaunchEnabled(context, false);
            } else {
                setSchemaLaunchEnabled(context, true);
            }
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }
    }

    /**
     * Toggles the component by its class name; DONT_KILL_APP keeps the app process running through
     * the change.
     */
    public static void setSchemaLaunchEnabled(final Context context, final boolean enable) {
        try {
            Logger.debug("Utils", "Enable schema launch :: " + enable);

            final PackageManager pm = context.getApplicationContext().getPackageManager();
            final ComponentName componentName = new ComponentName(context.getPackageName(), "org.belrito.iris.LaunchFromNativeActivity");
            pm.setComponentEnabledSetting(componentName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Logger.error("Utils", e.getMessage(), e);
        }
    }

    /**
     * Stores the option, re-evaluates the launch component as if softphone were off, then
     * refreshes the direct-calling warning, in that order.
     */
    public static void setOutgoingCallOption(final int callOption) {
        CallSettings callSettings = CallSettings.getInstance();
        callSettings.setOutgoingCallOption(callOption);
        updateDirectCallingSetting(appContext, false);
        updateDirectCallingWarning(appContext);
    }

    /**
     * Notification 1019 is turned off when VoIP options are on or a SIM is present; otherwise the
     * warning is added.
     */
    public static void updateDirectCallingWarning(final Context context) {
        if (IrisUtils.isVoipOptionsEnabled() || IrisUtils.hasSim(context)) {
            NotificationStore.getInstance().setEnabled(1019, false);
        } else {
            final NotificationItem notification = new NotificationItem(1019, context.getString(R.string.direct_calling_unavailable_warning), System.currentTimeMillis());
            NotificationStore.getInstance().addNotification(notification);
        }
    }

    /**
     * Only an absent SIM counts as missing; locked or unknown states count as present.
     */
    public static boolean hasSim(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean isCallControlNotificationEnabled() {
        return AppPreferences.getPrefOrDefault("call_control_notification", false);
    }

    public static boolean isCallControlWidgetEnabled() {
        return AppPreferences.getPref("call_control_widget", false);
    }

    /**
     * The resource must report a positive intrinsic size, because createBitmap rejects zero or
     * negative dimensions.
     */
    public static Bitmap drawableResourceToBitmap(Context context, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Does nothing without config. Sort order and display order are first-name-first unless config
     * both enables the option and defaults it to "last"; an enabled option with a "first" default
     * also stays first-first. The short-name style is the configured default, or "fullname" when
     * the option is disabled. All values are persisted, pushed to NameDisplayPrefs, and marked as
     * applied.
     */
    public static void applyContactSortSettings() {
        ConfigDetailsBean configDetails = ApiService.getInstance().getConfigBean();
        if (configDetails != null) {
            IrisUtils.sortByFirstName = !configDetails.getContactSortOrderEnabled() || !configDetails.getContactSortOrderDefaultValue().equalsIgnoreCase("last");
            IrisUtils.displayFirstNameFirst = !configDetails.getContactDisplayNameOrderEnabled() || !configDetails.getContactDisplayNameOrderDefaultValue().equalsIgnoreCase("last");
            String defaultShortNameStyle;
            if (configDetails.getContactShortNamesEnabled()) {
                defaultShortNameStyle = configDetails.getContactShortNamesDefaultValue();
            } else {
                defaultShortNameStyle = "fullname";
            }
            AppPreferences.putPref("sortByFirstName", sortByFirstName);
            AppPreferences.putPref("displayFirstNameFirst", displayFirstNameFirst);
            if (displayFirstNameFirst) {
                NameDisplayPrefs.setDisplayOrder("first");
            } else {
                NameDisplayPrefs.setDisplayOrder("last");
            }
            AppPreferences.putPref("shortName", defaultShortNameStyle);
            NameDisplayPrefs.setShortNameStyle(defaultShortNameStyle);
            AppPreferences.putPref("contactDisplaySortSettings", true);
        }
    }

    /**
     * True when the name is written in a CJK, kana or hangul script.
     */
    public static boolean isCjkName(String firstName, String lastName) {
        // The name checked is "first last" when both exist, otherwise whichever exists;
        // detectScript codes 2 to 5 count as CJK, so "Kim" (code 1) does not.
        final String name = !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) ? firstName + " " + lastName :
                !TextUtils.isEmpty(lastName) ? lastName : firstName;
        int scriptDetected = detectScript(name);
        boolean cjkName = false;
        switch (scriptDetected) {
            case 4:
            case 5:
            case 3:
            case 2:
                cjkName = true;
                break;
        }
        return cjkName;
    }

    /**
     * CJK names are never first-name-first; others follow displayFirstNameFirst.
     */
    private static boolean isFirstNameFirstOrder(String firstName, String lastName) {
        boolean isCjk = isCjkName(firstName, lastName);
        return !isCjk && displayFirstNameFirst;
    }

    /**
     * Scans letters only, ignoring digits and punctuation. The first letter from a CJK ideograph
     * block hands off to detectScriptFrom; a kana letter gives 4 and a hangul letter gives 5.
     * Other non-Latin letters, such as Cyrillic, count as alphabetic and the scan continues. So
     * "Ivan" gives 1, and a string with no letters or a null gives 0.
     */
    private static int detectScript(final String name) {
        if (name == null) {
            return 0;
        }
        boolean hasAlphabetic = false;
        int len = name.length();
        int index = 0;
        while (index < len) {
            int c = Character.codePointAt(name, index);
            if (Character.isLetter(c)) {
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
                if (!isLatinBlock(unicodeBlock)) {
                    if (isCjkBlock(unicodeBlock)) {
                        int nextIndex = index + Character.charCount(c);
                        return detectScriptFrom(name, nextIndex);
                    }
                    if (isKanaBlock(unicodeBlock)) {
                        return 4;
                    }
                    if (isHangulBlock(unicodeBlock)) {
                        return 5;
                    }
                }
                hasAlphabetic = true;
            }
            index += Character.charCount(c);
        }
        return hasAlphabetic ? 1 : 0;
    }

    /**
     * Latin blocks are skipped before the CJK, kana and hangul tests, since they can never match
     * those.
     */
    private static boolean isLatinBlock(Character.UnicodeBlock unicodeBlock) {
        return unicodeBlock == Character.UnicodeBlock.BASIC_LATIN ||
                unicodeBlock == Character.UnicodeBlock.LATIN_1_SUPPLEMENT ||
                unicodeBlock == Character.UnicodeBlock.LATIN_EXTENDED_A ||
                unicodeBlock == Character.UnicodeBlock.LATIN_EXTENDED_B ||
                unicodeBlock == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    /**
     * Ideograph blocks, plus CJK punctuation and compatibility blocks.
     */
    private static boolean isCjkBlock(Character.UnicodeBlock unicodeBlock) {
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                unicodeBlock == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    private static boolean isHangulBlock(Character.UnicodeBlock unicodeBlock) {
        return unicodeBlock == Character.UnicodeBlock.HANGUL_SYLLABLES ||
                unicodeBlock == Character.UnicodeBlock.HANGUL_JAMO ||
                unicodeBlock == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }

    /**
     * Includes the half-width and full-width forms block, so full-width Latin letters are also
     * reported as kana (code 4).
     */
    private static boolean isKanaBlock(Character.UnicodeBlock unicodeBlock) {
        return unicodeBlock == Character.UnicodeBlock.KATAKANA ||
                unicodeBlock == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS ||
                unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                unicodeBlock == Character.UnicodeBlock.HIRAGANA;
    }

    /**
     * Looks at the letters after the first ideograph: kana gives 4, as in ideographs followed by
     * hiragana, and hangul gives 5.
     */
    private static int detectScriptFrom(final String name, int index) {
        int len = name.length();
        while (index < len) {
            int c = Character.codePointAt(name, index);
            if (Character.isLetter(c)) {
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
                if (isKanaBlock(unicodeBlock)) {
                    return 4;
                }
                if (isHangulBlock(unicodeBlock)) {
                    return 5;
                }
            }
            index += Character.charCount(c);
        }
        // No kana or hangul after the ideograph
        return 2;
    }

    /**
     * Called from formatFullName only when both names are non-empty, so charAt(0) has a character.
     * With first-first on, "firstinit" gives "Ada L" and "lastinit" gives "A Lovelace". With it
     * off, joinNames reverses the parts, so "firstinit" gives "L Ada". An unknown style gives
     * "First Last" whatever the order setting.
     */
    private static String formatByShortNamePref(String firstName, String lastName) {
        String formattedName = "";
        if (isCjkName(firstName, lastName)) {
            formattedName = lastName + firstName;
        } else {
            String shortNameStyle = AppPreferences.getPrefOrDefault("shortName", "fullname");
            switch (shortNameStyle) {
                case "firstonly":
                    formattedName = firstName;
                    break;
                case "lastonly":
                    formattedName = lastName;
                    break;
                case "firstinit":
                    formattedName = joinNames(firstName, String.valueOf(Character.toUpperCase(lastName.charAt(0))));
                    break;
                case "lastinit":
                    formattedName = joinNames(String.valueOf(Character.toUpperCase(firstName.charAt(0))), lastName);
                    break;
                case "fullname":
                    formattedName = joinNames(firstName, lastName);
                    break;
                default:
                    formattedName = firstName + " " + lastName;
                    break;
            }
        }
        return formattedName;
    }

    /**
     * Joins with a single space in display order, with no comma, unlike the "Last, First" form in
     * formatFullName.
     */
    private static String joinNames(String firstName, String lastName) {
        String formattedName = "";

        if (displayFirstNameFirst) {
            formattedName = firstName + " " + lastName;
        } else {
            formattedName = lastName + " " + firstName;
        }
        return formattedName;
    }

    /**
     * Same key chain as getSortKey, for an XsiUser: display name, combined names, nickname,
     * fallback, then lower-cased.
     */
    public static String getSortableName(XsiUser contact) {
        String key = contact.getDisplayName();
        if (TextUtils.isEmpty(key)) {
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                key = combineNames(firstName, lastName);
            }
            if (TextUtils.isEmpty(key)) {
                key = contact.getNickname();
            }
            if (TextUtils.isEmpty(key)) {
                key = getFallbackName(contact);
            }
        }
        return key.toLowerCase();
    }

    /**
     * Uses the combined names, or the nickname when they give nothing, lower-cased; there is no
     * further fallback.
     */
    public static String getSortableName(MUCParticipant participant) {
        String key = null;
        String firstName = participant.getFirstName();
        String lastName = participant.getLastName();
        if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
            key = combineNames(firstName, lastName);
        }
        if (TextUtils.isEmpty(key)) {
            key = participant.getNickname();
        }
        return key.toLowerCase();
    }

    /**
     * The local setting must be on, and when config exists its flag must also be on.
     */
    public static boolean isAlertMeEnabled() {
        boolean result = AlertMeSettings.getInstance().isEnabled();
        ConfigDetailsBean config = IrisUtils.getConfigBean();
        if (config != null) {
            result &= config.isAlertMeFirstEnabled();
        }
        return result;
    }

    /**
     * NEW_TASK is needed because the launch comes from the application context rather than an
     * activity; any failure shows a toast.
     */
    public static void startActivitySafe(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityOrToast(intent, appContext);
    }

    public static void startActivityOrToast(Intent intent, Context context) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries for a handler first, so a URL no app can open does nothing and shows no toast.
     */
    public static void openUrlIfHandled(final String url) {
        if (!TextUtils.isEmpty(url)) {
            PackageManager pm = appContext.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            java.util.List<android.content.pm.ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                startActivitySafe(intent);
            }
        }
    }

    /**
     * Needs the config flag plus a client label equal, ignoring case, to one of two fixed label
     * strings.
     */
    private static boolean isOneTimeVoipSupported() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null && config.isOneTimeVoipEnabled()) {
            String clientLabel = FeatureFlags.getInstance().getClientLabel(getContext().getResources().getBoolean(R.bool.isTablet), true);
            return "broadtouch business communicator mobile - video".equalsIgnoreCase(clientLabel) || "broadtouch business communicator mobile - audio".equalsIgnoreCase(clientLabel);
        }
        return false;
    }

    /**
     * When the appearance preference is 0, meaning follow the device, the target comes from the
     * system night mode; otherwise from the AppCompat default. The stored dark-mode flag is
     * updated to match, and true is returned only if it changed. For example, with the stored flag
     * false and a dark device, it stores true and returns true.
     */
    public static boolean updateNightModeSetting() {
        boolean currentNightModeEnabled = AppPreferences.getPref("key_dark_mode", false);
        int appModeRequest = AppCompatDelegate.getDefaultNightMode();
        if (AppPreferences.getPref("key_appearance_mode", 0) == 0) {
            if (getUiNightMode(appContext) == UiModeManager.MODE_NIGHT_YES) {
                appModeRequest = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                appModeRequest = AppCompatDelegate.MODE_NIGHT_NO;
            }
        }

        if (appModeRequest == AppCompatDelegate.MODE_NIGHT_YES && !currentNightModeEnabled) {
            AppPreferences.setPref("key_dark_mode", true);
            return true;
        } else if (appModeRequest != AppCompatDelegate.MODE_NIGHT_YES && currentNightModeEnabled) {
            AppPreferences.setPref("key_dark_mode", false);
            return true;
        }
        return false;
    }

    /**
     * Needs the video client label, device video capability and at least one camera.
     */
    public static boolean isVideoCallEnabled() {
        final String clientLabel = FeatureFlags.getInstance().getClientLabel(getContext().getResources().getBoolean(R.bool.isTablet), true);
        return "broadtouch business communicator mobile - video".equalsIgnoreCase(clientLabel) && DeviceCapabilities.hasVideoCapability() && Camera.getNumberOfCameras() > 0;
    }

    /**
     * When one-time VoIP is supported, it is false only if VoIP options are on, softphone is
     * allowed and the outgoing option is 3 all at once.
     */
    public static boolean canUseCallOption() {
        if (isOneTimeVoipSupported()) {
            return !isVoipOptionsEnabled() || !VoiceSettings.getInstance().isSoftPhoneAllowed() || CallSettings.getInstance().getOutgoingCallOption() != 3;
        }
        return false;
    }

    /**
     * Options 0, 1 and 2 map to labels; any other value gives null.
     */
    public static String getOutgoingCallOptionLabel() {
        CallSettings callSettings = CallSettings.getInstance();
        int outgoingCallOption = callSettings.getOutgoingCallOption();
        if (outgoingCallOption == 0) {
            return appContext.getString(R.string.call_through);
        } else if (outgoingCallOption == 1) {
            return appContext.getString(R.string.call_back);
        } else if (outgoingCallOption == 2) {
            return appContext.getString(R.string.this_phone);
        }
        return null;
    }

    /**
     * Needs a non-empty string: "abc" gives "Abc", while "" makes substring throw.
     */
    public static String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * The thread starts on the first call; getLooper waits until the thread's looper is ready.
     */
    public static Looper getBackgroundLooper() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("Background Thread");
            backgroundThread.start();
        }
        return backgroundThread.getLooper();
    }

    /**
     * The message type falls back to "chat" when customType is empty, while customType itself is
     * stored unchanged. The message is marked as sent by the current user with the current time.
     */
    public static MessageBean createOutgoingMessage(String to, String customType) {
        MessageBean message = new MessageBean();
        message.setBody("");
        message.setFrom(ApiService.getInstance().getUserId());
        message.setTo(to);
        if (!TextUtils.isEmpty(customType)) {
            message.setType(customType);
        } else {
            message.setType("chat");
        }
        message.setCustomType(customType);
        message.setLang(getLanguage());
        message.setCreatedTs(System.currentTimeMillis());
        message.setIsSender(true);
        return message;
    }

    /**
     * Gateway parameters are checked only in full mode with config loaded; every other case is
     * valid.
     */
    public static boolean isMessageGatewayValid() {
        ConfigDetailsBean config = getConfigBean();
        if (isFullMode() && config != null) {
            return config.validateMessageGatewayParam();
        }
        return true;
    }

    /**
     * The pad stays invisible until its labels are sized, and the sizing is posted so it runs
     * after layout, when button widths are known. Rows must be LinearLayouts and keys
     * DialPadButtonLayouts. For a 200 px key, the main label becomes 80 px, the sub-label 40 px,
     * and the voicemail icon 70 by 52 px, tinted with the secondary text colour.
     */
    public static void setupDialPad(final Context context, View popupView) {
        DialPadLayout dialPadLayout = popupView.findViewById(R.id.dialpadLayout);
        dialPadLayout.setVisibility(View.INVISIBLE);
        final ImageButton callButton = popupView.findViewById(R.id.callbutton);
        final ImageButton videoCallButton = popupView.findViewById(R.id.video_call_button);
        final LinearLayout dialpad = popupView.findViewById(R.id.dialpad);
        dialpad.post(() -> {
            // Size the key labels relative to the laid-out button width; the first row is skipped
            for (int i = 1; i < dialpad.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) dialpad.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    DialPadButtonLayout key = (DialPadButtonLayout) row.getChildAt(j);
                    if (key.getChildAt(0) instanceof TextView) {
                        ((TextView) key.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (key.getWidth() * .4));
                    }
                    if (key.getChildAt(1) instanceof TextView) {
                        ((TextView) key.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (key.getWidth() * .2));
                    } else if (key.getChildAt(1) instanceof ImageView) {
                        ImageView imageView = (ImageView) key.getChildAt(1);
                        int targetWidth = (int) (key.getWidth() * 0.35);
                        int targetHeight = targetWidth * 3 / 4;

                        // Glide is started only while the context is still alive, since a
                        // destroyed activity cannot host the request.
                        if (IrisUtils.isActivityAlive(context)) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(Integer.valueOf(R.drawable.keypad_voicemail))
                                    .apply(new com.bumptech.glide.request.RequestOptions().override(targetWidth, targetHeight))
                                    .into(imageView);
                            imageView.setColorFilter(DynamicBrandingUtils.resolveColor(context, R.color.SecondaryContentText));
                        }
                    }
                }
            }
            dialPadLayout.setVisibility(View.VISIBLE);
        });

        // Posted for the same reason as the pad sizing: the icons depend on the laid-out button
        // widths.
        callButton.post(() -> setupCallButtonIcon(callButton, context));
        videoCallButton.post(() -> setupVideoCallButtonIcon(videoCallButton, context));
    }

    /**
     * The icon is square at half the button width, so a 120 px button gets a 60 by 60 icon, tinted
     * white.
     */
    private static void setupCallButtonIcon(ImageButton callButton, Context context) {
        int targetHeight;
        int targetWidth = (int) (callButton.getWidth() * .50);
        targetHeight = targetWidth;
        loadTintedImage(context, targetWidth, targetHeight, R.drawable.dialpad_call, callButton, R.color.symbolic_white);
    }


    private static void setupVideoCallButtonIcon(ImageButton videoCallButton, Context context) {
        int targetHeight;
        int targetWidth = (int) (videoCallButton.getWidth() * .50);
        targetHeight = targetWidth;
        loadTintedImage(context, targetWidth, targetHeight, R.drawable.dialpad_video_call, videoCallButton, R.color.symbolic_white);
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Off in ML mode or without the voicemail feature. Otherwise voicemail support is enough;
     * failing that, the call-voicemail resource must not disable it and a voicemail number must be
     * known.
     */
    public static boolean canCallVoicemail() {
        if (isMlMode() || !FeatureFlags.getInstance().isVoicemailFeature()) {
            return false;
        } else {
            return VoiceSettings.getInstance().hasVoicemailSupport() || (!appContext.getResources().getBoolean(R.bool.callvoicemaildisabled) && !TextUtils.isEmpty(VoiceSettings.getInstance().getVoicemailNumber()));
        }
    }

    /**
     * Runs only with ucaas presence. It looks up by number first and retries by username when
     * nothing was found or the match has no number.
     */
    public static CallLogEntry findContactWithFallback(String number, String username) {
        CallLogEntry dbuserProfile = null;
        if (isUcaasPresenceEnabled()) {
            dbuserProfile = IrisUtils.findDbContact(number, null);
            if (dbuserProfile == null || TextUtils.isEmpty(dbuserProfile.getNumber())) {
                dbuserProfile = IrisUtils.findDbContact(null, username);
            }
        }
        return dbuserProfile;
    }

    /**
     * status is passed straight through as a PackageManager component state, without killing the
     * app.
     */
    public static void setComponentEnabled(int status, Class<?> theClass) {
        ComponentName component = new ComponentName(appContext, theClass);
        appContext.getPackageManager().setComponentEnabledSetting(component, status, PackageManager.DONT_KILL_APP);
    }


    /**
     * The tint is applied in onResourceReady; returning false there lets Glide go on and place the
     * tinted drawable into the button, and returning false on failure keeps Glide's default error
     * handling.
     */
    private static void loadTintedImage(Context context, int targetWidth, int targetHeight, int resource, final ImageButton imageButton, int color) {
        com.bumptech.glide.Glide.with(context)
                .load(Integer.valueOf(resource))
                .apply(new com.bumptech.glide.request.RequestOptions().override(targetWidth, targetHeight))
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        tintDrawable(drawable, color);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException error, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageButton);
    }

    /**
     * "a/b" becomes "/a/b/", "/" stays "/", and empty or null gives "".
     */
    public static String normalizeWithSlashes(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }


    /**
     * Adds a slash only when absent; empty or null gives "".
     */
    public static String ensureTrailingSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * Makes the same comparison as updateNightModeSetting but only reports whether the stored flag
     * is out of date, without writing it.
     */
    public static boolean needsNightModeUpdate() {
        boolean currentNightModeEnabled = AppPreferences.getPref("key_dark_mode", false);
        int appModeRequest = AppCompatDelegate.getDefaultNightMode();
        if (AppPreferences.getPref("key_appearance_mode", 0) == 0) {
            if (getUiNightMode(appContext) == UiModeManager.MODE_NIGHT_YES) {
                appModeRequest = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                appModeRequest = AppCompatDelegate.MODE_NIGHT_NO;
            }
        }

        if (appModeRequest == AppCompatDelegate.MODE_NIGHT_YES && !currentNightModeEnabled) {
            return true;
        } else if (appModeRequest != AppCompatDelegate.MODE_NIGHT_YES && currentNightModeEnabled) {
            return true;
        }
        return false;
    }

    /**
     * A null context is not alive; a non-activity context always counts as alive; an activity
     * counts as alive unless it is finishing or destroyed.
     */
    public static boolean isActivityAlive(Context context) {
        boolean isContextAlive = false;
        if (context != null) {
            isContextAlive = true;
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    isContextAlive = false;
                }
            }
        }
        return isContextAlive;
    }

    /**
     * Defaults to 1 when config is missing.
     */
    public static int getMinSize() {
        ConfigDetailsBean config = getConfigBean();
        if (config != null) {
            return config.getMinSize();
        }
        return 1;
    }

    /**
     * Presence comes from the notification manager by contact id when presence is enabled,
     * otherwise from the renderer by nickname. An active status is shown with its expiry when
     * present. Otherwise the result falls through to the status text, the custom status, the
     * contact's status text, then home, mobile, office and work numbers, then the fallback label;
     * null if all are empty.
     */
    public static String getPresenceStatusLabel(final XsiUser contact) {
        PresenceBean presence = null;
        if (isPresenceEnabled()) {
            presence = ScfNotificationManager.getInstance().getPresenceForUser(contact.getContactId());
        } else {
            presence = PresenceRenderer.getInstance().getPresence(contact.getNickname());
        }

        String statusLabel = null;
        if (presence != null && PresenceRenderer.getInstance().isStatusActive(presence)) {
            if (!TextUtils.isEmpty(presence.getExpTime())) {
                statusLabel = PresenceRenderer.getPresenceLabel(presence) + ", " + TimestampUtils.formatExpiry(appContext, presence.getExpTime());
            } else {
                statusLabel = PresenceRenderer.getPresenceLabel(presence);
            }

        } else if (presence != null && !TextUtils.isEmpty(presence.getStatus())) {
            statusLabel = StatusTextFormatter.formatStatus(Html.fromHtml(presence.getStatus()).toString());
        } else if (presence != null && !TextUtils.isEmpty(PresenceRenderer.getInstance().getCustomStatus(presence))) {
            statusLabel = PresenceRenderer.getInstance().getCustomStatus(presence);
        } else if (!TextUtils.isEmpty(contact.getStatusText())) {
            statusLabel = contact.getStatusText();
        } else if (!TextUtils.isEmpty(contact.getHomeNumber())) {
            statusLabel = contact.getHomeNumber();
        } else if (!TextUtils.isEmpty(contact.getMobileNumber())) {
            statusLabel = contact.getMobileNumber();
        } else if (!TextUtils.isEmpty(contact.getOfficeNumber())) {
            statusLabel = contact.getOfficeNumber();
        } else if (!TextUtils.isEmpty(contact.getWorkNumber())) {
            statusLabel = contact.getWorkNumber();
        } else if (!TextUtils.isEmpty(contact.getFallbackLabel())) {
            statusLabel = contact.getFallbackLabel();
        }
        return statusLabel;
    }

    /**
     * An empty first part still adds the separator, so ("", "b") gives " b", while ("a", "") gives
     * "a".
     */
    public static String joinWithSpace(String first, String last) {
        StringBuffer sf = new StringBuffer();
        if (!TextUtils.isEmpty(first)) {
            sf.append(first);
        }
        if (!TextUtils.isEmpty(last)) {
            sf.append(" ");
            sf.append(last);
        }
        return sf.toString();
    }

    /**
     * Same condition that hides the direct-calling warning in updateDirectCallingWarning.
     */
    public static boolean isSelfPresenceFlag(Context context) {
        return isVoipOptionsEnabled() || hasSim(context);
    }

    /**
     * Type 16 accepts an email address or a phone pattern; every other type accepts only an email
     * address.
     */
    public static boolean isPresenceFlag(String text, int type) {
        if (type == 16) {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches() || Patterns.PHONE.matcher(text).matches();
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * On API 21 and later, the translucent flag must be cleared and system bar drawing enabled for
     * setStatusBarColor to take effect; a null dialog does nothing.
     */
    public static void setStatusBarColor(@ColorRes final int color, Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dialog == null) return;
            final Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(DynamicBrandingUtils.resolveColor(getContext(), color));
        }
    }

    public static boolean isProfileField(int fieldId) {
        return profileFieldIds.contains(fieldId);
    }

    /**
     * Preference 0 shows the "device" label; other values show dark or light according to the
     * current AppCompat default.
     */
    public static String getAppearanceLabel(Context context) {
        if (AppPreferences.getPref("key_appearance_mode", 0) == 0) {
            return context.getString(R.string.device);
        }
        return context.getString(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.string.dark : R.string.light);
    }

    /**
     * Returns MODE_NIGHT_AUTO when the UI mode service is unavailable.
     */
    public static int getUiNightMode(Context context) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return modeManager != null ? modeManager.getNightMode() : UiModeManager.MODE_NIGHT_AUTO;
    }

    /**
     * The "device" label is first resolved to dark or light from the system setting and handled by
     * one recursive call. Dark sets MODE_NIGHT_YES, and any other label sets MODE_NIGHT_NO. The
     * app resources are then updated with the matching night uiMode.
     */
    public static void setAppearanceMode(Context context, String appearanceLabel) {
        Resources appResources = context.getResources();
        int uiMode = Configuration.UI_MODE_NIGHT_NO;
        if (appearanceLabel.equalsIgnoreCase(context.getString(R.string.device))) {
            appearanceLabel = getUiNightMode(context) == UiModeManager.MODE_NIGHT_YES ? context.getString(R.string.dark) : context.getString(R.string.light);
            setAppearanceMode(context, appearanceLabel);
            return;
        } else if (appearanceLabel.equalsIgnoreCase(context.getString(R.string.dark))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            uiMode = Configuration.UI_MODE_NIGHT_YES;
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        Configuration configuration = new Configuration(appResources.getConfiguration());
        configuration.uiMode = uiMode;
        appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
    }

    /**
     * Looks up a bool resource named disableDarkMode by name; if such a resource exists, dark mode
     * is reported as not allowed, whatever its value.
     */
    public static boolean isDarkModeAllowed() {
        boolean darkModeAllowed = true;
        try {
            int res = appContext.getResources().getIdentifier("disableDarkMode", "bool", appContext.getPackageName());
            if (res != 0) {
                darkModeAllowed = false;
            }
        } catch(Exception ignored) {
            ignored.printStackTrace();
        }
        return darkModeAllowed;
    }

    /**
     * True only when an access code resource is set and the pre-login menu parses to exactly one
     * item.
     */
    public static boolean hasAccessCodeAndSingleLogin() {
        boolean hasSingleLoginURL = false;
        if (!TextUtils.isEmpty(appContext.getResources().getString(R.string.accessCode))) {
            List<PreLoginMenuItem> preLoginFields = getPreLoginMenuItems(appContext);
            hasSingleLoginURL = preLoginFields.size() == 1;
        }
        return hasSingleLoginURL;
    }

    /**
     * Resolves the "device" choice through the system night mode and then compares against the
     * dark label.
     */
    public static boolean isDarkModeActive(final Context context) {
        String appearanceLabel = getAppearanceLabel(context);
        if (appearanceLabel.equalsIgnoreCase(context.getString(R.string.device))) {
            if (getUiNightMode(context) == UiModeManager.MODE_NIGHT_YES) {
                appearanceLabel = context.getString(R.string.dark);
            } else {
                appearanceLabel = context.getString(R.string.light);
            }
        }
        return appearanceLabel.equalsIgnoreCase(context.getString(R.string.dark));
    }

    /**
     * In-memory start time, separate from the stored BACKGROUND_START_TIME that
     * isBackgroundTimeoutExceeded reads.
     */
    public static void resetBackgroundStartTime() {
        backgroundStartTime = System.currentTimeMillis();
    }

    public static long getBackgroundStartTime() {
        return backgroundStartTime;
    }

    /**
     * Starts at class-load time until resetBackgroundStartTime replaces it.
     */
    private static long backgroundStartTime = System.currentTimeMillis();

    /**
     * Skips the toast for a null or finishing activity.
     */
    public static void showToast(Activity activity, String message, int length) {
        if(activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, message, length).show();
        }
    }

    /**
     * True only when exactly one of the resource flag and the stored setting is true: resource
     * false and setting false give false, resource true and setting false give true, and both true
     * give false.
     */
    public static boolean isGeoLocationEnabled() {
        boolean disabledInSettings = false;
        disabledInSettings = AppPreferences.getPref("disableGeoLocation", disabledInSettings);
        boolean disabledByResource = IrisUtils.getContext().getResources().getBoolean(R.bool.disableGeoLocation);
        return disabledByResource != disabledInSettings;
    }
}
