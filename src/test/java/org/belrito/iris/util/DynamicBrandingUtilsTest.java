/*
 * Tests DynamicBrandingUtils, which turns a branding JSON into color, text, logo, endpoint and
 * preference overrides. DynamicBrandingUtils keeps its state in static fields, so setUp clears the
 * response, the overrides, the logo URL and the storage dir before every test. The brand helper
 * follows the app's own path: it writes the JSON to the preference, has IrisUtils load it, and
 * then applies it. Some tests change the default Locale, so tearDown puts back the value captured
 * when the test instance was built.
 */
package org.belrito.iris.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.verizon.business.digital.mobile.connect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DynamicBrandingUtilsTest {

    private Context ctx;
    /**
     * Captured when the test instance is constructed, before any test changes the default.
     */
    private final Locale savedLocale = Locale.getDefault();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        IrisUtils.init(ctx);
        DynamicBrandingUtils.setBrandingResponse(null);
        DynamicBrandingUtils.setColorOverrides(new HashMap<>());
        DynamicBrandingUtils.setTextOverrides(new HashMap<>());
        DynamicBrandingUtils.logoBaseUrl = null;
        DynamicBrandingUtils.storageDir = null;
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /** Stores the JSON where the app keeps it, loads it the app's way, then applies it. */
    private void brand(String brandingJson) {
        // Wraps the branding in an outer object that also carries xsiEndpointUrl, which
        // getEndpointUrl is later expected to return.
        AppPreferences.setPref("KEY_DYNAMIC_BRANDING", "{\"xsiEndpointUrl\":\"http://localhost/xsi\",\"branding\":" + brandingJson + "}");
        IrisUtils.loadDynamicBranding();
        DynamicBrandingUtils.applyBranding(ctx);
    }

    /**
     * Gives the unbranded resource color, the baseline for checking that an override was ignored.
     */
    private int res(int id) {
        return ContextCompat.getColor(ctx, id);
    }

    @Test
    public void brandingColorsOverrideResources() {
        // The color list mixes a valid override, an 8-digit hex with alpha, an empty hex and an
        // unknown name. The paste flag is also set to false.
        brand("{\"colors\":[{\"name\":\"PrimaryButton\",\"hex\":\"#336699\"},"
                + "{\"name\":\"PrimaryBackground\",\"hex\":\"#FFFFFF\"},"
                + "{\"name\":\"SymbolicBlack\",\"hex\":\"#80102030\"},"
                + "{\"name\":\"WidgetOff\",\"hex\":\"\"},{\"name\":\"NoSuchColor\",\"hex\":\"#123456\"}],"
                + "\"usernameAndPasswordPasteEditActionEnabled\":false}");

        // A 6-digit hex is given full alpha, so #336699 resolves to 0xFF336699.
        assertEquals(0xFF336699, DynamicBrandingUtils.resolveColor(ctx, R.color.PrimaryButton));
        // AccentText has no entry of its own but still takes the PrimaryButton value.
        assertEquals(0xFF336699, DynamicBrandingUtils.resolveColor(ctx, R.color.AccentText)); // derived
        assertEquals(Color.WHITE, DynamicBrandingUtils.resolveColor(ctx, R.color.PrimaryBackground));
        assertEquals(Color.WHITE, DynamicBrandingUtils.resolveColor(ctx, R.color.ChatPrimaryText)); // derived
        assertEquals(0x80102030, DynamicBrandingUtils.resolveColor(ctx, R.color.SymbolicBlack));
        // An empty hex leaves the resource color in place.
        assertEquals(res(R.color.WidgetOff), DynamicBrandingUtils.resolveColor(ctx, R.color.WidgetOff));
        // A default of true is passed, so false proves that the
        // usernameAndPasswordPasteEditActionEnabled flag was written to "secureInputText".
        assertFalse(AppPreferences.getBoolean("secureInputText", true));
        assertEquals("http://localhost/xsi", DynamicBrandingUtils.getEndpointUrl());
    }

    @Test
    public void darkModeHonoursOnlyThePrimaryButtonOverride() {
        brand("{\"colors\":[{\"name\":\"PrimaryButton\",\"hex\":\"#336699\"},{\"name\":\"PrimaryBackground\",\"hex\":\"#112233\"}]}");
        AppPreferences.setPref("key_dark_mode", true);
        // In dark mode MenuIcon follows the PrimaryButton override, while the PrimaryBackground
        // override on the next line is ignored.
        assertEquals(0xFF336699, DynamicBrandingUtils.resolveColor(ctx, R.color.MenuIcon));
        assertEquals(res(R.color.PrimaryBackground), DynamicBrandingUtils.resolveColor(ctx, R.color.PrimaryBackground));
        // In dark mode the logo file name gets the darkmode prefix.
        assertEquals("darkmode-logo-top", DynamicBrandingUtils.getLogoFileName(R.drawable.logo_top));
    }

    @Test
    public void brandedTextsFollowDeviceLanguageThenEnglishThenResource() {
        // With no branding loaded, the resource string comes back unchanged.
        assertEquals(ctx.getString(R.string.broadworks_anywhere), DynamicBrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        brand("{\"text\":[{\"name\":\"BroadWorks Anywhere\",\"language\":\"en\",\"string\":\"Reach\"},"
                + "{\"name\":\"BroadWorks Anywhere\",\"language\":\"fr\",\"string\":\"Partout\"},"
                + "{\"name\":\"Greeting\",\"language\":\"en\",\"string\":\"Hello\"}]}");

        // French matches the "fr" entry exactly, while German has no entry and falls back to the
        // "en" one.
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Partout", DynamicBrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("Reach", DynamicBrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        assertEquals("Hello", DynamicBrandingUtils.getBrandedText(ctx, "Greeting"));
        // Unlike getBrandedString, getBrandedText has no resource to fall back on and returns null
        // for unknown names.
        assertNull(DynamicBrandingUtils.getBrandedText(ctx, "Missing"));
    }

    @Test
    public void cachedLogoFileIsShownUsedByInfoPageAndDeleted() throws Exception {
        File dir = new File(IrisUtils.getLogsDirectory(), "/Images/");
        dir.mkdirs();
        // "logo-top" is the non-dark file name for logo_top, so this file stands in as the cached
        // download.
        File logo = new File(dir, "logo-top");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A real 4x4 PNG is written so that decoding the file yields a bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the cached file is there, so applying the branding downloads nothing
        brand("{\"images\":{\"src\":\"http://localhost/brand/\"}}");
        // An idle main looper means nothing was queued on the main thread by applying the
        // branding.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        ImageView view = new ImageView(ctx);
        DynamicBrandingUtils.loadLogo(ctx, view, R.drawable.logo_top);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());

        WebView webView = new WebView(ctx);
        DynamicBrandingUtils.loadInfoPage(webView, ctx);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<img") && html.contains("file://" + logo.getAbsolutePath()));

        DynamicBrandingUtils.deleteLogoFiles(ctx);
        assertFalse(logo.exists());
    }

    @Test
    public void withoutLogoUrlBundledLogoIsShownAndNothingDownloaded() {
        // An empty colors list and no images source means there is no logo URL.
        brand("{\"colors\":[]}");
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        ImageView view = new ImageView(ctx);
        DynamicBrandingUtils.loadLogo(ctx, view, R.drawable.logo_top);
        assertEquals(R.drawable.logo_top, shadowOf(view.getDrawable()).getCreatedFromResId());
        // A default of false is passed, so true shows that applying the branding stored the value
        // from the flag's resource default.
        assertTrue(AppPreferences.getBoolean("secureInputText", false)); // R.bool default
    }

    @Test
    public void missingResponseFallsBackToPreferencesAndChangesNothing() {
        AppPreferences.setPref("uServerAdd", "http://localhost/stored");
        // No response was set in setUp, so the endpoint comes from the "uServerAdd" preference and
        // no color changes.
        DynamicBrandingUtils.applyBranding(ctx);
        assertEquals("http://localhost/stored", DynamicBrandingUtils.getEndpointUrl());
        assertEquals(res(R.color.PrimaryButton), DynamicBrandingUtils.resolveColor(ctx, R.color.PrimaryButton));
    }

    @Test
    public void colorMath() {
        assertEquals(0xFF336699, DynamicBrandingUtils.parseColor("#336699"));
        assertEquals(0xFF336699, DynamicBrandingUtils.parseColor("#FF336699"));
        // An empty string gives -1, the same int as opaque white.
        assertEquals(-1, DynamicBrandingUtils.parseColor(""));
        // Each channel moves toward 255: green 100 + 155 × 0.7 = 208.5 becomes 208, and red 0 +
        // 255 × 0.7 = 178.5 becomes 178, so fractions are dropped.
        assertEquals(Color.argb(255, 178, 208, 178), DynamicBrandingUtils.lighten(Color.rgb(0, 100, 0), 0.7f));
        // Each channel is scaled down: 200 × 0.85 = 170.
        assertEquals(Color.argb(255, 170, 170, 170), DynamicBrandingUtils.darken(Color.rgb(200, 200, 200), 0.85f));
        // Only the alpha byte changes, to 0x7F, while the RGB bits 336699 are kept.
        assertEquals(0x7F336699, DynamicBrandingUtils.getColorWithOpacity(ctx, R.integer.loginbutton_disabled_text_opacity, 0xFF336699));
    }

    @Test
    public void opacityAbove100PercentIsCappedAtFullAlpha() {
        Resources base = ctx.getResources();
        // The anonymous Resources subclass returns 150 for every integer lookup, whatever id is
        // asked for.
        Resources over = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return 150;
            }
        };
        Context wrapped = new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                return over;
            }
        };
        // The input's alpha is zero, so the 0xFF result comes from the opacity resource and not
        // from the color passed in.
        assertEquals(0xFF336699, DynamicBrandingUtils.getColorWithOpacity(wrapped, R.integer.cell_selected, 0x00336699));
    }
}
