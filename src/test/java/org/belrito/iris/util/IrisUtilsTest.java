package org.belrito.iris.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.LoginSession;
import com.google.gson.Gson;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.SessionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

/**
 * The Robolectric runner supplies an Android framework inside the JVM, so RuntimeEnvironment,
 * ShadowDialog and shadowOf work here.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisUtilsTest {

    /**
     * Used for the clipboard service and for the files directory where the contact storage file is
     * written.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The session is reset before every test because the storage test switches it to another
        // user; its id names the storage file and is the user the own-presence test asks about.
        SessionManager.getInstance().setSession(new LoginSession("alice@example.com", "token", 0));
    }

    @Test
    public void phoneNumbersFollowTypeAndPrimaryRules() {
        // The app wires IrisUtils to itself at start.
        assertTrue(IrisUtils.getContext() instanceof IrisApp);
        // Two phones of type 2, the first with an empty number, and one phone of type 8 that keeps
        // its separators.
        ContactBean contact = new Gson().fromJson("{\"phoneNumbers\":[{\"type\":2,\"number\":\"\"},"
                + "{\"type\":2,\"number\":\"555\"},{\"type\":8,\"number\":\"+1 (555) 010-0000\"}]}", ContactBean.class);
        // Only the first phone of a type counts, even when its number is empty.
        assertEquals("", IrisUtils.getPhoneNumberOfType(contact, 2, false));
        // The number comes back as stored, separators included; removing them is a separate call.
        assertEquals("+1 (555) 010-0000", IrisUtils.getPhoneNumberOfType(contact, 8, false));
        // getPhoneNumberOfType gives the empty first type-2 entry, but the preferred identifier is
        // 555, so an empty number is passed over here.
        assertEquals("555", IrisUtils.getPreferredIdentifier(contact));
        ContactBean withPrimary = new Gson().fromJson("{\"primaryIdentifier\":\"777\"}", ContactBean.class);
        // With the last argument true, the primary identifier is returned even though the contact
        // has no phone list at all.
        assertEquals("777", IrisUtils.getPhoneNumberOfType(withPrimary, 4, true));
        // A null contact gives an empty string rather than null or an exception.
        assertEquals("", IrisUtils.getPhoneNumberOfType(null, 4, true));
        // Spaces, brackets and hyphens are dropped and the leading plus is kept: "+1 (555)
        // 010-0000" becomes "+15550100000".
        assertEquals("+15550100000", IrisUtils.stripPhoneSeparators("+1 (555) 010-0000"));
        // An email address comes back unchanged, so its @ and dots are not treated as separators.
        assertEquals("bob@example.com", IrisUtils.stripPhoneSeparators("bob@example.com"));
    }

    @Test
    public void ownPresenceIsHiddenOnlyWhenTheUserHidesIt() throws Exception {
        // Reflection puts an empty ConfigDetailsBean into the private configBean field of the
        // ApiService singleton, so the presence checks read a configuration that holds only
        // default values.
        Field config = ApiService.class.getDeclaredField("configBean");
        config.setAccessible(true);
        config.set(ApiService.getInstance(), new ConfigDetailsBean());
        // With the default configuration and no preference set, presence is not hidden.
        assertFalse(IrisUtils.isPresenceHidden());
        AppPreferences.setPref("hide_own_presence", true);
        assertTrue(IrisUtils.isPresenceHiddenFor("alice@example.com"));
    }

    @Test
    public void otherPresenceIsHiddenOnlyWhenTheServerHidesIt() {
        assertFalse(IrisUtils.isPresenceHiddenFor("bob@example.com"));
        AppPreferences.setPref("hide_other_presence", true);
        assertTrue(IrisUtils.isPresenceHiddenFor("bob@example.com"));
    }

    @Test
    public void datesAndExpiryNumbers() {
        // ShadowSystem.currentTimeMillis reads Robolectric's clock, so the timestamp is the
        // present moment. Only the "Today, " prefix is checked.
        assertTrue(IrisUtils.formatDateTime(ShadowSystem.currentTimeMillis()).toString().startsWith("Today, "));
        assertEquals(42L, IrisUtils.parseLongOrMax("42"));
        // A value that is not a number and a null value both fall back to Long.MAX_VALUE rather
        // than 0.
        assertEquals(Long.MAX_VALUE, IrisUtils.parseLongOrMax("soon"));
        assertEquals(Long.MAX_VALUE, IrisUtils.parseLongOrMax(null));
    }

    @Test
    public void progressDialogShowsOnceAndHides() {
        // The activity is taken through create, start and resume, so dialogs can attach to a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IrisUtils.showProgressDialog(activity, "Loading");
        // The test cannot reach the dialog that showProgressDialog keeps, so it takes the last
        // dialog shown.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A request while one is showing is ignored.
        IrisUtils.showProgressDialog(activity, "Other");
        // The same dialog is still the latest, so no second dialog was built for "Other".
        assertSame(first, ShadowDialog.getLatestDialog());
        // hideProgressDialog takes no activity, so the helper must keep the dialog it showed.
        IrisUtils.hideProgressDialog();
        assertFalse(first.isShowing());
        // A null activity is ignored without throwing, and no dialog is built.
        IrisUtils.showProgressDialog(null, "Ignored");
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void alertDialogShowsHtmlAndSkipsFinishingActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper returns the dialog it shows. Here it has only an OK button.
        Dialog dialog = IrisUtils.showAlertDialog(activity, "Title", "<b>Bold</b> text", "OK", null, null);
        // Runs any work queued on the main thread before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The message is rendered as HTML: "<b>Bold</b> text" shows as "Bold text".
        assertEquals("Bold text", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        activity.finish();
        // Once the activity is finishing, the helper returns null instead of showing a dialog.
        assertNull(IrisUtils.showAlertDialog(activity, "Title", "text", "OK", "Cancel", null));
    }

    @Test
    public void clipboardAndEmailWithAttachment() {
        IrisUtils.copyToClipboard(context, "room link");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("room link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri zip = Uri.parse("content://logs/logs.zip");
        IrisUtils.sendEmailWithAttachment(activity, "Logs", "See attached", new String[]{"support@example.com"}, zip);
        // getNextStartedActivity returns the intent given to startActivity, here a chooser that
        // wraps the email intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The recipients array ends up in EXTRA_CC, not EXTRA_EMAIL.
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals(zip, email.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the chosen mail app open the content Uri given as the attachment.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void contactStorageIsEncryptedAtRestAndReadBack() throws Exception {
        // Nothing saved yet: an empty address book.
        String empty = new String(IrisUtils.loadContactStorage(), StandardCharsets.UTF_8);
        // Before any save, loading gives a default document with an empty contacts element, not
        // empty bytes. The message argument shows the actual text when the check fails.
        assertTrue(empty, empty.contains("<contacts></contacts>"));

        String xml = "<contact_storage><contacts><contact id=\"1\"/></contacts></contact_storage>";
        IrisUtils.saveContactStorage(xml.getBytes(StandardCharsets.UTF_8));
        // The file name is the session user id followed by "_cs.xml", in the app's files
        // directory.
        File file = new File(context.getFilesDir(), "alice@example.com_cs.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The raw bytes don't contain the word "contact", so the XML is not stored as plain text.
        assertFalse(stored.contains("contact"));
        // Loading turns the stored bytes back into exactly what was saved.
        assertEquals(xml, new String(IrisUtils.loadContactStorage(), StandardCharsets.UTF_8));

        // Another user has another file.
        SessionManager.getInstance().setSession(new LoginSession("bob@example.com", "token", 0));
        // Under bob's session the helper reads a different file, which doesn't exist yet, so the
        // empty default comes back.
        assertTrue(new String(IrisUtils.loadContactStorage(), StandardCharsets.UTF_8).contains("<contacts></contacts>"));
    }

    @Test
    public void httpClientIsTls12OnlyAndRefusesCleartext() throws Exception {
        Interceptor interceptor = chain -> chain.proceed(chain.request());
        OkHttpClient client = IrisUtils.createHttpClientBuilder(interceptor).build();
        // The interceptor is the only application interceptor; it is not added as a network
        // interceptor.
        assertEquals(Collections.singletonList(interceptor), client.interceptors());
        assertEquals(1, client.connectionSpecs().size());
        ConnectionSpec spec = client.connectionSpecs().get(0);
        assertEquals(Collections.singletonList(TlsVersion.TLS_1_2), spec.tlsVersions());
        // A null interceptor adds nothing to the list, not even a null entry.
        assertTrue(IrisUtils.createHttpClientBuilder(null).build().interceptors().isEmpty());
        try {
            // OkHttp checks the connection specs before it connects, so nothing is sent to port 9
            // on loopback.
            client.newCall(new Request.Builder().url("http://127.0.0.1:9/").build()).execute();
            fail("cleartext must be refused");
        } catch (UnknownServiceException expected) {
            // OkHttp reports the missing cleartext spec as an UnknownServiceException whose
            // message names CLEARTEXT.
            assertTrue(expected.getMessage().contains("CLEARTEXT"));
        }
        // BASIC logs only the request and response lines, without headers or bodies.
        assertEquals(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC, IrisUtils.getLoggingLevel());
    }
}
