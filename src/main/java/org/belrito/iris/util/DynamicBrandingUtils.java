/*
 * Keeps branding state in static fields and applies it to Android views, drawables and colors.
 * applyBranding reads the stored DynamicBrandingResponse and builds two maps: color overrides
 * keyed by color resource id, and text overrides keyed by name and then by language. It then sets
 * the logo base URL, which starts a logo fetch into a file cache. resolveColor, getBrandedString
 * and getBrandedText read those maps and fall back to app resources; the apply and create helpers
 * build ColorStateLists and StateListDrawables from resolveColor. setBrandingResponse must be
 * called before applyBranding, and applyBranding must run before views are styled for overrides to
 * show. Logos are read from the cache under storageDir plus imagesDirName; otherwise Glide
 * downloads them, the PNG is written on a background thread, and a failed load falls back to the
 * bundled drawable.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.belrito.android.logging.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.verizon.business.digital.mobile.connect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public class DynamicBrandingUtils {

	private static final String logTag = "DynamicBrandingUtils";
	// Prefix for logo download URLs; while null or empty, no logo is downloaded and the bundled
	// drawable is shown instead.
	public static String logoBaseUrl;
	// Root of the image cache. loadLogo and deleteLogoFiles set it from
	// IrisUtils.getLogsDirectory() when it is null; the other file helpers use it as it is.
	public static String storageDir;
	// Subdirectory under storageDir; File joins it to the parent and handles its slashes.
	public static String imagesDirName = "/Images/";
	// Input to applyBranding, set through setBrandingResponse; getEndpointUrl and getActionsPath
	// also read it.
	private static DynamicBrandingResponse brandingResponse;
	// Maps a color resource id to an ARGB value. resolveColor reads it and applyBranding rebuilds
	// it.
	private static Map<Integer, Integer> colorOverrides = new HashMap<Integer, Integer>();
	// Maps a text name to a map from language code to string; getBrandedString and getBrandedText
	// read it.
	private static Map<String, Map<String, String>> textOverrides = new HashMap<String, Map<String, String>>();

	// The caller's map is stored by reference, not copied, so later changes to it show up here,
	// and reset() clears that same map.
	public static void setColorOverrides(Map<Integer, Integer> overrides) {
		DynamicBrandingUtils.colorOverrides = overrides;
	}

	public static int parseColor(String colorString){
		// The first character is dropped before parsing, so input is expected in "#RRGGBB" form.
		// Empty or null input returns -1; applyBranding skips empty values itself, since white is -1 too.
		int color = -1;
		if(!TextUtils.isEmpty(colorString)) {
			colorString = colorString.substring(1);
			color = (int) Long.parseLong(colorString, 16);
			// Six hex digits carry no alpha byte, so 0xFF000000 is added to make the color opaque.
			// For example, "#FF8000" gives 0xFF8000 + 0xFF000000 = 0xFFFF8000. With eight digits
			// the alpha comes from the string, and the int cast keeps the low 32 bits. Non-hex
			// text throws NumberFormatException.
			int alphaFlag = colorString.length() > 6 ? 0 : 0xff << 24;
			color = color + alphaFlag;
		}
		return color;
	}

	// In dark mode, AccentText, MenuIcon and WidgetOn are redirected to PrimaryButton, and
	// PrimaryButton is the only id taken from the override map; every other id comes from
	// resources. For example, in dark mode MenuIcon returns the branded PrimaryButton if there is
	// one, and otherwise the PrimaryButton resource color. In light mode, any overridden id wins
	// over its resource.
	public static int resolveColor(Context context, int id){

		// The dark mode preference is read on every call, so a mode change takes effect on the
		// next lookup without reapplying branding.
		if (AppPreferences.getBoolean("key_dark_mode", false)) {
			if(id == R.color.AccentText || id == R.color.MenuIcon || id == R.color.WidgetOn){
				id = R.color.PrimaryButton;
			}
			if(id == R.color.PrimaryButton && DynamicBrandingUtils.colorOverrides.containsKey(id)){
				return DynamicBrandingUtils.colorOverrides.get(id);
			}
		} else if(DynamicBrandingUtils.colorOverrides.containsKey(id)) {
			return DynamicBrandingUtils.colorOverrides.get(id);
		}
		return ContextCompat.getColor(context, id);
	}

	public static void setTextOverrides(Map<String, Map<String, String>> overrides) {
		DynamicBrandingUtils.textOverrides = overrides;
	}

	// broadworks_anywhere is the only string that can be overridden, through the "BroadWorks
	// Anywhere" text key. The current language is tried first, then "en". An empty value counts as
	// missing, so if both are empty the string resource is returned. getBrandedText, by contrast,
	// treats only null as missing.
	public static String getBrandedString(Context context, int id){

		if(id ==  R.string.broadworks_anywhere){
			if (DynamicBrandingUtils.textOverrides.containsKey("BroadWorks Anywhere")) {
				String language = IrisUtils.getLanguage();
				String value = DynamicBrandingUtils.textOverrides.get("BroadWorks Anywhere").get(language);
				if(TextUtils.isEmpty(value)){
					value = DynamicBrandingUtils.textOverrides.get("BroadWorks Anywhere").get("en");
					if(!TextUtils.isEmpty(value)){
						return value;
					}
				}
				else{
					return value;
				}
			}
		}
		return context.getResources().getString(id);
	}

	// A ColorStateList uses the first state set that matches, so the disabled entry comes before
	// checked, and a disabled switch shows the disabled colors even when checked. The checked
	// track is the on color moved 70% toward white. For example, black gives 255 * 0.7 = 178 per
	// channel, which is 0xFFB2B2B2.
	public static void applySwitchBranding(SwitchCompat switchCompat, int switchOnColor){
		int lightSwitchOnColor = DynamicBrandingUtils.lighten(switchOnColor, 0.7f);
		int switchOffCheckColor = DynamicBrandingUtils.resolveColor(IrisUtils.getContext(), R.color.WidgetOff);
		int switchOffUncheckColor = DynamicBrandingUtils.lighten(switchOffCheckColor, 0.9f);
		int switchOffUnCheckTrackColor = DynamicBrandingUtils.lighten(switchOffCheckColor, 0.7f);

		// The disabled thumb is the light off color with 30% of its alpha; an opaque color gives
		// round(255 * 0.3) = round(76.5) = 77.
		int disabledUnCheckColor = DynamicBrandingUtils.scaleAlpha(switchOffUncheckColor, 0.3f);

		ColorStateList thumbColors = new ColorStateList(
			new int[][]{
				new int[]{-android.R.attr.state_enabled},
				new int[]{android.R.attr.state_checked},
				new int[]{}
			},
			new int[]{
				disabledUnCheckColor,
				switchOnColor,
				switchOffUncheckColor
			}
		);
		ColorStateList trackColors = new ColorStateList(
			new int[][]{
				new int[]{-android.R.attr.state_enabled},
				new int[]{android.R.attr.state_checked},
				new int[]{}
			},
			new int[]{
				switchOffUnCheckTrackColor,
				lightSwitchOnColor,
				switchOffCheckColor
			}
		);
		switchCompat.setThumbTintList(thumbColors);
		switchCompat.setTrackTintList(trackColors);
	}

	// Only alpha is scaled, with rounding, and RGB is kept. For example, alpha 255 with factor 0.5
	// gives round(127.5) = 128.
	public static int scaleAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public static int getColorWithOpacity(Context context, int id, int color) {
		// color is used as a color value, not a resource id. Only its RGB is kept, and alpha
		// comes from the integer resource. For example, 50 gives (int) 127.5 = 127, and 100 gives
		// 255.
		int opacity = context.getResources().getInteger(id);

		// Limit opacity to a maximum of 100
		opacity = Math.min(opacity, 100);

		// Convert opacity from percentage to alpha value [0, 255]
		int alpha = (int) (opacity * 2.55f);

		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		return Color.argb(alpha, red, green, blue);
	}

	// Blends each RGB channel toward white: c * (1 - offset) + 255 * offset, truncated, with alpha
	// kept. Offset 0 leaves the color unchanged and 1 gives white. Example: channel 100 with
	// offset 0.7 gives 30 + 178.5 = 208.5, which truncates to 208.
	public static int lighten(int color, float offset){
		int rt = Color.red(color);
		int gt = Color.green(color);
		int bt = Color.blue(color);
		int at = Color.alpha(color);

		float opacity = 1 - offset;

		rt = (int)(255 * (rt * opacity / 255 + offset));
		gt = (int)(255 * (gt * opacity / 255 + offset));
		bt = (int)(255 * (bt * opacity / 255 + offset));

		return Color.argb(at, rt, gt, bt);
	}

	// Multiplies each RGB channel by factor with rounding, keeping alpha. Results are capped only
	// at 255, so a factor above 1 brightens up to white. Example: 200 * 0.85 = 170.
	public static int darken(int color, float factor) {
		int at = Color.alpha(color);
		int rt = Math.round(Color.red(color) * factor);
		int gt = Math.round(Color.green(color) * factor);
		int bt = Math.round(Color.blue(color) * factor);

		// Ensure RGB values don't exceed 255
		rt = Math.min(255, rt);
		gt = Math.min(255, gt);
		bt = Math.min(255, bt);

		return Color.argb(at, rt, gt, bt);
	}

	// The background must be a DrawableContainer of GradientDrawables, as applyContainerColors
	// requires. A null background throws NullPointerException at getConstantState.
	public static void applyViewBranding(Context context, View view){

		Drawable menuDrawable = view.getBackground();
		applyDrawableColors(context, menuDrawable, R.color.selector_color, R.color.AvatarBackground);
	}

	// mutate() gives this background its own constant state. Without it, the children changed
	// through getConstantState() are shared with other drawables loaded from the same resource.
	// Child 1 gets selector_color, the last child gets AvatarBackground and the rest get
	// ContentBackground. Every child gets a 1dp AvatarBackground stroke.
	public static void applyButtonBranding(Context context, Button button){

		Drawable drawable = button.getBackground();
		drawable.mutate();
		applyContainerColors(context, drawable, R.color.ContentBackground, R.color.AvatarBackground, R.color.AvatarBackground, R.color.selector_color);
	}

	// The last child gets PrimaryButton and all others get PrimaryButtonReverse, with no stroke.
	// This method does not call mutate(), so the shared drawable state is the one recolored.
	public static void applyReverseButtonBranding(Context context, Button button){

		applyDrawableColors(context, button.getBackground(), R.color.PrimaryButtonReverse, R.color.PrimaryButton);
	}

	// The cast runs before the null check. A null background passes the cast and is skipped, but a
	// non-GradientDrawable background throws ClassCastException.
	public static void applyGradientColor(Context context, View view, int resourceId){
		GradientDrawable drawable = (GradientDrawable)view.getBackground();
		if (drawable != null) {
			drawable.setColor(DynamicBrandingUtils.resolveColor(context, resourceId));
		}
	}

	// Passes -1 for both the stroke and second-child ids, so no stroke is drawn and child 1 is
	// colored like the other non-last children.
	public static void applyDrawableColors(Context context, Drawable drawable, int colorId, int lastChildColorId){

		applyContainerColors(context, drawable, colorId, lastChildColorId, -1, -1);
	}

	// Does nothing when the button is null or its background is not a GradientDrawable, so it can
	// be called on any button.
	public static void applyPrimaryButtonColor(Context context, Button button) {
		if ( null != button ) {
			Drawable drawable = button.getBackground();
			if ( drawable instanceof GradientDrawable ) {
				((GradientDrawable)drawable).setColor( DynamicBrandingUtils.resolveColor(context, R.color.PrimaryButton));
			}
		}
	}

	public static void applyContainerColors(Context context, Drawable drawable, int colorId, int lastChildColorId, int strokeColorId, int secondChildColorId){
		// The drawable must be a DrawableContainer, such as a StateListDrawable, and all its
		// children must be GradientDrawables, or the casts throw. The last child gets lastChildColorId.
		// Child 1 gets secondChildColorId when one is given and it is not the last child. All others get
		// colorId. -1 means "not used" for strokeColorId and secondChildColorId.
		DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
		// A container with no constant state is left unchanged.
		if (drawableContainerState == null) {
			return;
		}
		int count = drawableContainerState.getChildCount();
		Drawable[] childArray = drawableContainerState.getChildren();
		// Example: with three children and a second-child id, child 0 gets colorId, child 1 gets
		// secondChildColorId and child 2 gets lastChildColorId. With two children, child 1 is the
		// last child, so it gets lastChildColorId. The loop stops at getChildCount because the
		// children array can be longer than the count.
		for (int i=0; i<count; i++) {
            GradientDrawable child = (GradientDrawable) childArray[i];

			if (child != null) {
				if(i != count -1){
					if(secondChildColorId != -1 && i == 1){
						child.setColor(DynamicBrandingUtils.resolveColor(context, secondChildColorId));
					}
					else{
						child.setColor(DynamicBrandingUtils.resolveColor(context, colorId));
					}
				}
				else{
					child.setColor(DynamicBrandingUtils.resolveColor(context, lastChildColorId));
				}
				if(strokeColorId != -1){
					float widthInDp = 1.0f;
					// The width comes from the system display metrics, not the context's, and is
					// truncated. For example, density 2.75 gives a 2 px stroke.
					DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
					int widthInPixels = (int) (widthInDp * displayMetrics.density);
					child.setStroke(widthInPixels, DynamicBrandingUtils.resolveColor(context, strokeColorId));
				}
			}
		}
	}

	public static void applyImageTint(ImageView image, int colorId){
		IrisUtils.tintDrawable(image.getDrawable(), colorId);
	}

	public static void applyColorDrawableColors(Context context, Drawable drawable, int colorId, int lastChildColorId){
		// The drawable must be a DrawableContainer whose children are all ColorDrawables. The last
		// child gets lastChildColorId and all others get colorId.
		DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
		int count = drawableContainerState.getChildCount();
		Drawable[] childArray = drawableContainerState.getChildren();
		for (int i=0; i<count; i++) {
			ColorDrawable child = (ColorDrawable) childArray[i];
			if (child != null) {
				// Example: a container with a single child colors only that child, using
				// lastChildColorId.
				if(i != count -1){
					child.setColor(DynamicBrandingUtils.resolveColor(context, colorId));
				}
				else{
					child.setColor(DynamicBrandingUtils.resolveColor(context, lastChildColorId));
				}
			}
		}
	}

	// logo_top is the only id that maps to a file name, and the name depends on the dark mode
	// setting at the time of the call; any other id gives null. The names have no extension:
	// downloadLogo adds a density suffix and ".png" to the URL only, and the cache file keeps the
	// bare name.
	public static String getLogoFileName(int id) {
		String logoFileName = null;
		if (id == R.drawable.logo_top) {
			if (AppPreferences.getBoolean("key_dark_mode", false)) {
				logoFileName = "darkmode-logo-top";
			} else {
				logoFileName = "logo-top";
			}
		}
		return logoFileName;
	}

	// Steps run in this order: make sure storageDir is set, create the images directory, then show
	// or cache the logo. A null view means the call only fills the cache, which is how
	// setLogoBaseUrl prefetches.
	public static void loadLogo(Context context, ImageView view, int id) {

		if (DynamicBrandingUtils.storageDir == null) {
			DynamicBrandingUtils.storageDir = IrisUtils.getLogsDirectory();
		}
		IrisUtils.createDirectory(DynamicBrandingUtils.storageDir, DynamicBrandingUtils.imagesDirName);
		// With no logo base URL the bundled drawable is shown (if there is a view) and nothing is
		// downloaded. With a null view the method only fills the file cache.
		if (TextUtils.isEmpty(DynamicBrandingUtils.logoBaseUrl)) {
			if (view != null) {
				view.setImageDrawable(ContextCompat.getDrawable(context, id));
			}
			return;
		}

		String logoFileName = getLogoFileName(id);
		// An id with no logo file name shows its bundled drawable instead.
		if (logoFileName == null && view != null) {
			view.setImageDrawable(ContextCompat.getDrawable(context, id));
			return;
		}

		File rootDir = new File(DynamicBrandingUtils.storageDir, DynamicBrandingUtils.imagesDirName);
		File imageFile = new File(rootDir, logoFileName);
		// A cached file skips the network, so a new logo is downloaded only after deleteLogoFiles
		// or deleteCachedFile removes the file. An exception while decoding is logged, and the
		// method falls through to a download.
		if (imageFile.exists()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				if (view != null) {
					view.setImageBitmap(bitmap);
				}
				return;
			} catch (Exception e) {
				Logger.error(logTag, e.getMessage(), e);
			}
		}
		loadLogoFromUrl(context, logoFileName, view, id);
	}

	// Does the same cache-then-download step as loadLogo, but for a given file name and without
	// setting storageDir or creating the directory. onLoadFailed uses it to show the light
	// "logo-top" when a dark-mode logo fails. A failed "logo-top" download then falls back to the
	// drawable, so this does not loop.
	public static void loadLogoFromFile(Context context, ImageView view, int id, String srcFileName) {
		File rootDir = new File(DynamicBrandingUtils.storageDir, DynamicBrandingUtils.imagesDirName);
		File imageFile = new File(rootDir, srcFileName);
		if (imageFile.exists()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				if (view != null) {
					view.setImageBitmap(bitmap);
				}
				return;
			} catch (Exception e) {
				Logger.error(logTag, e.getMessage(), e);
			}
		}
		loadLogoFromUrl(context, srcFileName, view, id);
	}

	public static void loadLogoFromUrl(Context context, String fileName, ImageView view, int id){
		// Posting to the main looper means Glide.with and the target callbacks start from the main
		// thread even when this is called from a worker. The call returns before the download
		// begins.
		new Handler(Looper.getMainLooper()).post(() -> loadLogoDeferred(context, fileName, view, id));
	}

	private static void loadLogoDeferred(Context context, String fileName, ImageView view, int id){

		downloadLogo(context, fileName, view, id, null);
	}

	// The URL is logoBaseUrl + fileName + "-" + density bucket + ".png", followed by "?timestamp"
	// and the current millis. For example, base B, "logo-top" and density 2.0 give B +
	// "logo-top-xhdpi.png?timestamp" + millis. The runnable, if given, runs once the outcome is
	// known.
	public static void downloadLogo(final Context context, final String fileName, final ImageView view, final int id, final Runnable runnable){

		// On success the bitmap is shown at once and then saved as a PNG under fileName on a new
		// thread. The Handler is created inside the callback, so the runnable is posted back to
		// that callback's looper after the write. Because the post is in finally, it happens
		// whether or not the write worked.
		SimpleTarget target = new SimpleTarget<BitmapDrawable>() {
			@Override
			public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> glideAnimation) {
				Logger.debug(logTag, "onResource ready");
				final Bitmap bitmap = resource.getBitmap();
		    	if (view != null) {
					view.setImageBitmap(bitmap);
				}
				final Handler mainHandler = new Handler();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						File rootDir = new File(DynamicBrandingUtils.storageDir, DynamicBrandingUtils.imagesDirName);
						File imageFile = new File(rootDir, fileName);
						// Any older copy of the file is removed before the new one is written.
						if (imageFile.exists()) {
							imageFile.delete();
						}
						try (FileOutputStream out = new FileOutputStream(imageFile)) {
						    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						    out.flush();
						} catch (Exception ex) {
							Logger.error(logTag, ex.getMessage(), ex);
						} finally {
							if (runnable != null) {
								mainHandler.post(runnable);
							}
						}
					}
				});
				thread.start();
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				Logger.warn(logTag, "onLoadFailed: Glide error");
				if (fileName.contains("darkmode")) {
					loadLogoFromFile(context, view, id, "logo-top");
				} else {
					if (view != null) {
						view.setImageDrawable(ContextCompat.getDrawable(context, id));
					}
				}
				if (runnable != null) {
					runnable.run();
				}
			}
		};
		String density = getDensityBucket(context);
		String brandServer = DynamicBrandingUtils.logoBaseUrl;

		String path = brandServer + fileName + "-" + density + ".png";

		// To remove cache image from glide
		path = path + "?timestamp" + System.currentTimeMillis();

		Logger.debug(logTag, "Downloading logo image " + path);
		// Any exception from Glide is logged and swallowed. Neither callback then fires, so the
		// runnable does not run and the view keeps its current image.
		try {
			Glide.with(context)
					.load(path)
					.into(target);
		}catch (Exception e){
			Logger.debug(logTag, "Glide Exception(Activity might be destroyed)");
			Logger.error(logTag, e.getMessage(), e);
		}
	}

	// Setting the URL also prefetches logo_top into the cache with no view. With a null or empty
	// URL, only the directory is created.
	public static void setLogoBaseUrl(String logoBaseUrl){
		DynamicBrandingUtils.logoBaseUrl = logoBaseUrl;
		Context context = IrisUtils.getContext();

		loadLogo(context, null, R.drawable.logo_top);
	}

	// Without a logo URL, the bundled info HTML is loaded unchanged. With one, file access and
	// JavaScript are enabled so an appended script can point the page's first img at the cached
	// logo file. The current mode's logo name is tried first, then "logo-top". The path here is
	// built from IrisUtils.getLogsDirectory(), not from storageDir.
	public static void loadInfoPage(WebView webView, Context context) {
		String baseURL = "file:///android_res/raw/";
		if (TextUtils.isEmpty(DynamicBrandingUtils.logoBaseUrl)) {
			webView.loadDataWithBaseURL(baseURL, readRawResource(R.raw.info, context), "text/html", null, null);
			return;
		}
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);

		File rootDir = new File(IrisUtils.getLogsDirectory(), DynamicBrandingUtils.imagesDirName);
		File imageFile = new File(rootDir, getLogoFileName(R.drawable.logo_top));
		if (!imageFile.exists()) {
			imageFile = new File(rootDir, "logo-top");
		}
		String html = readRawResource(R.raw.info, context);
		if (imageFile.exists()) {
			html += "<script>document.getElementsByTagName('img')[0].src = 'file://" + imageFile.getAbsolutePath() + "';</script>";
		}
		webView.loadDataWithBaseURL(baseURL, html, null, null, null);
	}

	// Reads the whole raw resource and decodes it with the platform default charset, which is
	// UTF-8 on Android.
	public static String readRawResource(int resourceId, Context context) {
		Resources resources = context.getResources();
		InputStream inputStream = resources.openRawResource(resourceId);
		String str = null;
		if (inputStream != null) {
			byte[] bytes = IrisUtils.readAllBytes(inputStream);
			str = new String(bytes);
		}
		return str;
	}

	// Thresholds are checked from highest to lowest, and the first one that density reaches wins.
	// For example, 2.625 gives "xhdpi", 3.5 gives "xxhdpi" and 0.75 gives "ldpi". The result
	// becomes the suffix in the logo URL.
	public static String getDensityBucket(Context context) {
		String density = "";
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double densMetric = metrics.density;

		if (densMetric >= 4.0) {
			density = "xxxhdpi";
		} else if (densMetric >= 3.0) {
			density = "xxhdpi";
		} else if (densMetric >= 2.0) {
			density = "xhdpi";
		} else if (densMetric >= 1.5) {
			density = "hdpi";
		} else if (densMetric >= 1.0) {
			density = "mdpi";
		} else {
			density = "ldpi";
		}
		return density;
	}

	// Deletes both the light and the "darkmode-" cached logos, so the next loadLogo downloads a
	// fresh copy for either mode.
	public static void deleteLogoFiles(Context context) {
		int[] resourceIdArray = {
			R.drawable.logo_top
		};
		if (DynamicBrandingUtils.storageDir == null) {
			DynamicBrandingUtils.storageDir = IrisUtils.getLogsDirectory();
		}
		String darkModePrefix = "darkmode-";
		String filename = null;
		for (int i = 0; i < resourceIdArray.length; i++) {
			if (resourceIdArray[i] == R.drawable.logo_top) {
				filename = "logo-top";
				deleteCachedFile(filename);
				deleteCachedFile(darkModePrefix + filename);
			}
		}
	}

	// A null name is ignored, and a missing file is not an error. storageDir is used as it is and
	// is not set here.
	public static void deleteCachedFile(String srcFileName) {
		File rootDir = new File(DynamicBrandingUtils.storageDir, DynamicBrandingUtils.imagesDirName);
		if (srcFileName != null) {
			File imageFile = new File(rootDir, srcFileName);
		    if (imageFile.exists()) {
		        imageFile.delete();
		    }
		}
	}

	// Builds new maps and swaps them in at the end, so readers see either the old overrides or the
	// complete new set. Does nothing if there is no response or the response has no branding.
	public static void applyBranding(Context context){
		DynamicBrandingResponse brandingResponse = DynamicBrandingUtils.brandingResponse;

		if(brandingResponse == null || brandingResponse.getBranding() == null){
			return;
		}

		Map<Integer, Integer> colorOverrides = new HashMap<Integer, Integer>();
		Map<String, Map<String, String>> textOverrides = new HashMap<String, Map<String, String>>();

		// getIdentifier returns 0 for a name with no matching color resource. Such entries, and
		// empty hex values, are skipped.
		for(DynamicBrandingResponse.Color color :  DynamicBrandingUtils.brandingResponse.getBranding().getColors()){
			int id = context.getResources().getIdentifier(color.getName(), "color", context.getPackageName());
			if (id != 0) {
				// parseColor returns -1 for empty hex, and the check below drops those entries,
				// because -1 would also be read as opaque white.
				int brandedColor = parseColor(color.getHex());
				if (!TextUtils.isEmpty(color.getHex())) {
					colorOverrides.put(id, brandedColor);
				}
			}
		}

		// Colors not branded explicitly fall back to the primary background color
		if (colorOverrides.containsKey(R.color.PrimaryBackground)) {
			if (!colorOverrides.containsKey(R.color.ChatPrimaryText)) {
				colorOverrides.put(R.color.ChatPrimaryText, colorOverrides.get(R.color.PrimaryBackground));
			}
			if (!colorOverrides.containsKey(R.color.SecondaryGradient)) {
				colorOverrides.put(R.color.SecondaryGradient, colorOverrides.get(R.color.PrimaryBackground));
			}
		}

		// Colors not branded explicitly fall back to the primary button color
		if (colorOverrides.containsKey(R.color.PrimaryButton)) {
			// Example: a response that brands only PrimaryButton as "#0055AA" also maps
			// AccentText, MenuIcon and WidgetOn to 0xFF0055AA. An explicit value for any of those
			// is kept.
			if (!colorOverrides.containsKey(R.color.AccentText)) {
				colorOverrides.put(R.color.AccentText, colorOverrides.get(R.color.PrimaryButton));
			}
			if (!colorOverrides.containsKey(R.color.MenuIcon)) {
				colorOverrides.put(R.color.MenuIcon, colorOverrides.get(R.color.PrimaryButton));
			}
			if (!colorOverrides.containsKey(R.color.WidgetOn)) {
				colorOverrides.put(R.color.WidgetOn, colorOverrides.get(R.color.PrimaryButton));
			}
		}

		DynamicBrandingUtils.setColorOverrides(colorOverrides);

		// A later entry with the same name and language replaces an earlier one. The text map is
		// rebuilt from scratch on each call.
		for(DynamicBrandingResponse.Text text :  DynamicBrandingUtils.brandingResponse.getBranding().getText()){
			Map<String, String> languageMap = textOverrides.get(text.getName());
			if(languageMap == null){
				languageMap = new HashMap<String, String>();
				textOverrides.put(text.getName(), languageMap);
			}
			languageMap.put(text.getLanguage(), text.getString());
		}
		DynamicBrandingUtils.setTextOverrides(textOverrides);

		// A response with no images gives a null source, so setLogoBaseUrl(null) turns off
		// downloads and logos fall back to bundled drawables.
		DynamicBrandingResponse.Image imageTags = DynamicBrandingUtils.brandingResponse.getBranding().getImages();
		String imageSrc = null;
		if (imageTags != null) {
			imageSrc = imageTags.getSrc();
		}

		// The bundled boolean resource is passed to the response's method, and the result is
		// stored under "secureInputText".
		boolean usernameAndPasswordPasteEditActionEnabled = context.getResources().getBoolean(R.bool.usernameAndPasswordPasteEditActionEnabled);
		AppPreferences.setBoolean("secureInputText", DynamicBrandingUtils.brandingResponse.getBranding().isUsernameAndPasswordPasteEditActionEnabled(usernameAndPasswordPasteEditActionEnabled));

		// Runs last, so the color and text maps are already in place when the logo fetch starts.
		DynamicBrandingUtils.setLogoBaseUrl(imageSrc);
	}

	public static void setBrandingResponse(DynamicBrandingResponse brandingResponse) {
		DynamicBrandingUtils.brandingResponse = brandingResponse;
	}

	public static DynamicBrandingResponse getBrandingResponse() {
		return DynamicBrandingUtils.brandingResponse;
	}

	// With no response, the stored "uServerAdd" preference is used. With a response, its value is
	// returned even if that value is null.
	public static String getEndpointUrl() {
		if (DynamicBrandingUtils.brandingResponse == null) {
			return AppPreferences.getString("uServerAdd", null);
		}
		return DynamicBrandingUtils.brandingResponse.getXsiEndpointUrl();
	}

	// Follows the same rule as getEndpointUrl, using the "uAction" preference.
	public static String getActionsPath() {
		if (DynamicBrandingUtils.brandingResponse == null) {
			return AppPreferences.getString("uAction", null);
		}
		return DynamicBrandingUtils.brandingResponse.getXsiActionsPath();
	}

	// The current language is tried first, then "en". Only null counts as missing, so an empty
	// string is returned as it is. Returns null when the key has no overrides, so callers need
	// their own fallback.
	public static String getBrandedText(Context context, String key) {
		String text = null;
		Map<String, String> languageMap = DynamicBrandingUtils.textOverrides.get(key);
		if (languageMap != null) {
			String language = IrisUtils.getLanguage();
			text = languageMap.get(language);
			if (text == null) {
				text = languageMap.get("en");
			}
		}
		return text;
	}

	// Clears color overrides in place and the logo URL. Text overrides and the stored response are
	// kept, so getBrandedText still returns old values until applyBranding runs again.
	public static void reset(){

		if(DynamicBrandingUtils.colorOverrides != null){
			DynamicBrandingUtils.colorOverrides.clear();
		}
		DynamicBrandingUtils.logoBaseUrl = null;
	}

	public static int getVoicemailNormalColor(Context context) {
		int selectedColor = resolveColor(context, R.color.CellSelectedBackground);
		// Keeps the RGB of the selected color, with alpha taken from the vm_normal percentage.
		return DynamicBrandingUtils.getColorWithOpacity(context, R.integer.vm_normal, selectedColor);

	}

	// A single-layer rounded rectangle filled with the selected color at vm_selected opacity, with
	// a SecondaryBackground stroke.
	public static LayerDrawable createVoicemailSelectedDrawable(Context context) {

		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setShape(GradientDrawable.RECTANGLE);
		baseDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.vm_selected_corner_radius));

		int selectedColor = resolveColor(context, R.color.CellSelectedBackground);
		selectedColor = DynamicBrandingUtils.getColorWithOpacity(context, R.integer.vm_selected, selectedColor);

		baseDrawable.setColor(selectedColor);
		baseDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.vm_selected_stroke_width), resolveColor(context, R.color.SecondaryBackground));
		return new LayerDrawable(new Drawable[]{baseDrawable});
	}

	private static LayerDrawable createRoundedDrawable(int color, float cornerRadius) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(cornerRadius);
		gradientDrawable.setColor(color);
		return new LayerDrawable(new Drawable[]{gradientDrawable});
	}

	private static StateListDrawable createRippleDrawable(Context context, int cornerRadius) {
		StateListDrawable stateListDrawable = new StateListDrawable();

		// Base the ripple color on the primary content text color
		int contentTextColor = DynamicBrandingUtils.resolveColor(context, R.color.PrimaryContentText);

		// The ripple is the content text color at alpha 20 out of 255, about 8%.
		int rippleColor = Color.argb(20, Color.red(contentTextColor), Color.green(contentTextColor), Color.blue(contentTextColor));

		LayerDrawable focusedDrawable = createRoundedDrawable(rippleColor, cornerRadius);
		LayerDrawable defaultDrawable = createRoundedDrawable(rippleColor, cornerRadius);

		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
		stateListDrawable.addState(new int[]{-android.R.attr.state_focused}, defaultDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, focusedDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.enabled}, defaultDrawable);
		stateListDrawable.addState(new int[]{-android.R.attr.enabled}, defaultDrawable);
		stateListDrawable.addState(StateSet.WILD_CARD, defaultDrawable);

		return stateListDrawable;
	}

	// Measuring with UNSPECIFIED gives a height before layout. MeasureSpec.UNSPECIFIED is 0, which
	// is the same as makeMeasureSpec(0, UNSPECIFIED). Half the height gives rounded ends; for
	// example, 96 px gives a radius of 48, and a height of 0 gives square corners.
	public static void applyEditTextBranding(EditText editText, int cursorColorId) {
		final Context context = editText.getContext();

		editText.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
		int height = editText.getMeasuredHeight();
		int cornerRadius = height > 0 ? (height >> 1) : height;

		StateListDrawable rippleDrawable = createRippleDrawable(context, cornerRadius);

		editText.setBackground(rippleDrawable);

		int cursorColor = resolveColor(context, cursorColorId);

		// API 29 and later have the public setTextCursorDrawable. Older versions recolor, through
		// reflection on TextView's private fields, two copies of the cursor drawable the view
		// already uses. Any failure there is logged and the cursor keeps its color.
		if (Build.VERSION.SDK_INT > 28) {
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
			if (drawable != null) {
				// SRC_IN keeps the drawable's shape and alpha and replaces its color with the
				// cursor color.
				drawable.setColorFilter(new PorterDuffColorFilter(cursorColor, PorterDuff.Mode.SRC_IN));
			}
			editText.setTextCursorDrawable(drawable);
		} else {
			try {
				Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
				cursorDrawableResField.setAccessible(true);
				final int cursorDrawableRes = cursorDrawableResField.getInt(editText);
				Field editorField = TextView.class.getDeclaredField("mEditor");
				editorField.setAccessible(true);
				Object editor = editorField.get(editText);
				Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
				cursorDrawableField.setAccessible(true);
				final Drawable[] drawables = new Drawable[2];
				for (int i = 0; i < drawables.length; i++) {
					drawables[i] = ContextCompat.getDrawable(context, cursorDrawableRes);
					drawables[i].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
				}
				cursorDrawableField.set(editor, drawables);
			} catch (Exception e) {
				Logger.error("DynamicBranding", "applyEditTextBranding() failed", e);
			}
		}
	}

	public static ColorStateList getPrimaryButtonColorStates(Context context) {
		// Define the colors for different states
		int[][] states = new int[][]{
			new int[]{android.R.attr.state_enabled}, // Enabled state
			new int[]{-android.R.attr.state_enabled}, // Disabled state
			StateSet.WILD_CARD // Default
		};

		// Enabled uses PrimaryButton; disabled uses the same color with half its alpha (255 gives
		// 128); the wildcard entry is transparent.
		int[] colors = new int[]{
			resolveColor(context, R.color.PrimaryButton),
			scaleAlpha(resolveColor(context, R.color.PrimaryButton), 0.5f), // Disabled color
			resolveColor(context, android.R.color.transparent) // Default
		};

		return new ColorStateList(states, colors);
	}

	public static ColorStateList getReverseButtonColorStates(Context context) {
		// Define the colors for different states
		int[][] states = new int[][]{
			new int[]{android.R.attr.state_enabled}, // Enabled state
			new int[]{-android.R.attr.state_enabled}, // Disabled state
			StateSet.WILD_CARD // Default
		};

		// Same layout as getPrimaryButtonColorStates, using PrimaryButtonReverse.
		int[] colors = new int[]{
			resolveColor(context, R.color.PrimaryButtonReverse),
			scaleAlpha(resolveColor(context, R.color.PrimaryButtonReverse), 0.5f), // Disabled color
			resolveColor(context, android.R.color.transparent) // Default
		};

		return new ColorStateList(states, colors);
	}

	/**
	 * Applies Disabled Button Branding.
	 *
	 * @param context the context of the application or activity
	 * @param loginButton the Button to be styled
	 */
	public static void applyDisabledButtonBranding(Context context, Button loginButton) {
		// A radius of half the button height gives fully rounded ends.
		int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.button_height) / 2;

		// Define color variables
		int symbolicGreen = DynamicBrandingUtils.resolveColor(context, R.color.SymbolicGreen);
		// When enabled, the text is PrimaryButtonReverse on SymbolicGreen, which is darkened to
		// 85% when pressed. When disabled, the text is SecondaryContentText and the fill is
		// SymbolicBlack, each at its own opacity resource.
		int symbolicBlack = DynamicBrandingUtils.resolveColor(context, R.color.SymbolicBlack);
		int secondaryContentText = DynamicBrandingUtils.resolveColor(context, R.color.SecondaryContentText);
		int primaryButtonReverse = DynamicBrandingUtils.resolveColor(context, R.color.PrimaryButtonReverse);

		// Define text color
		int textColor = getColorWithOpacity(context, R.integer.loginbutton_disabled_text_opacity, secondaryContentText);

		// Create color state list for text
		ColorStateList textColorStateList = createColorStateList(textColor, primaryButtonReverse);

		// Set text color
		loginButton.setTextColor(textColorStateList);

		// Define login button
		int darkFill = getColorWithOpacity(context, R.integer.loginbutton_disabled_background_opacity, symbolicBlack);

		// Create background drawable
		StateListDrawable background = createButtonBackground(symbolicGreen, darkFill, cornerRadius);

		// Set background drawable
		loginButton.setBackground(background);
	}

	public static void applyImageButtonBranding(Context context, ImageButton imageButton) {
		int color = resolveColor(context, R.color.TertiaryBackground);
		// The pressed and disabled states use the TertiaryBackground color at the
		// dialpad_button_presses_state opacity.
		StateListDrawable stateListDrawable = createStateBackground(color, DynamicBrandingUtils.getColorWithOpacity(context, R.integer.dialpad_button_presses_state, color));
		imageButton.setBackground(stateListDrawable);
	}

	/**
	 * Creates a Disabled state background.
	 *
	 * @param normalColor the color to be used for the normal state
	 * @param disabledColor the color to be used for the disabled and pressed states
	 * @return a StateListDrawable representing the background
	 */
	private static StateListDrawable createStateBackground(int normalColor, int disabledColor) {
		// A StateListDrawable uses the first matching entry, so the disabled and pressed entries
		// must come before the empty catch-all entry.
		StateListDrawable background = new StateListDrawable();

		// Create disabled and pressed state drawables
		background.addState(new int[]{-android.R.attr.state_enabled}, createOvalDrawable(disabledColor));
		background.addState(new int[]{android.R.attr.state_pressed}, createOvalDrawable(disabledColor));

		// Create a normal state drawable
		background.addState(new int[]{}, createOvalDrawable(normalColor));

		return background;
	}

	/**
	 * Creates an oval shaped GradientDrawable with a specified color.
	 *
	 * @param color the color to be used for the drawable
	 * @return a GradientDrawable representing the oval shape
	 */
	private static GradientDrawable createOvalDrawable(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * Creates a Button Background.
	 *
	 * @param normalColor the color to be used for the normal state
	 * @param disabledColor the color to be used for the disabled state
	 * @param cornerRadius the corner radius of the button
	 * @return a StateListDrawable representing the button background
	 */
	private static StateListDrawable createButtonBackground(int normalColor, int disabledColor, int cornerRadius) {
		StateListDrawable background = new StateListDrawable();

		// Disabled state
		background.addState(new int[]{-android.R.attr.state_enabled}, createRoundRect(disabledColor, (float) cornerRadius));

		// Pressed state
		background.addState(new int[]{android.R.attr.state_pressed}, createRoundRect(darken(normalColor, 0.85f), (float) cornerRadius));

		// Normal state
		background.addState(new int[]{}, createRoundRect(normalColor, (float) cornerRadius));

		return background;
	}

	/**
	 * Creates a Rounded Rectangle Drawable.
	 *
	 * @param color the color to be used for the drawable
	 * @param cornerRadius the corner radius of the rectangle
	 * @return a GradientDrawable representing the rounded rectangle
	 */
	private static GradientDrawable createRoundRect(int color, float cornerRadius) {
		GradientDrawable roundRect = new GradientDrawable();
		roundRect.setShape(GradientDrawable.RECTANGLE);
		roundRect.setColor(color);
		roundRect.setCornerRadius(cornerRadius);
		return roundRect;
	}

	/**
	 * Creates a Color State List.
	 *
	 * @param disabledStateColor the color to be used for the disabled state
	 * @param defaultColor the color to be used for all other states
	 * @return a ColorStateList representing the color states
	 */
	private static ColorStateList createColorStateList(int disabledStateColor, int defaultColor) {
		// Disabled must come first, because the empty set matches every state.
		int[][] states = new int[][]{
			new int[]{-android.R.attr.state_enabled}, // Disabled state
			new int[]{} // Default state (enabled)
		};

		int[] colors = new int[]{
			disabledStateColor, // Color for disabled state
			defaultColor // Color for default state
		};

		return new ColorStateList(states, colors);
	}

	/**
	 * Applies state dependent text colors to a button.
	 *
	 * @param context the context to get the resources
	 * @param button the button to be styled
	 */
	public static void applyButtonTextColor(Context context, Button button) {
		// Define states and corresponding colors
		int[][] states = new int[][]{
			new int[]{android.R.attr.state_selected}, // Selected state
			new int[]{android.R.attr.state_focused}, // Focused state
			new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected}, // Pressed, not selected
			new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, // Selected, not pressed
			new int[]{} // Default state
		};

		// The first matching row wins, so a selected and pressed button gets PrimaryButton from
		// row one. Rows three and four produce the same SecondaryText as the default.
		int[] colors = new int[]{
			resolveColor(context, R.color.PrimaryButton),   // Selected color
			resolveColor(context, R.color.PrimaryButton), // Focused color
			resolveColor(context, R.color.SecondaryText), // Pressed color
			resolveColor(context, R.color.SecondaryText), // Selected, not pressed color
			resolveColor(context, R.color.SecondaryText)  // Default color
		};

		// Create and apply the ColorStateList
		button.setTextColor(new ColorStateList(states, colors));
	}

	/**
	 * Creates a menu background that uses the cell selected color for the
	 * focused, pressed and selected states.
	 *
	 * @param context the context to get the resources
	 * @return the created StateListDrawable
	 */
	public static StateListDrawable createMenuBackground(Context context) {
		// A zero radius gives square corners. Focused, pressed and selected use the cell selected
		// color; every other state uses MenuBackground.
		LayerDrawable initial = createRoundedDrawable(DynamicBrandingUtils.resolveColor(context, R.color.MenuBackground), 0.0f);
		LayerDrawable cellSelected = createRoundedDrawable(getCellSelectedColor(context), 0.0f);
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[]{android.R.attr.state_focused}, cellSelected);
		stateList.addState(new int[]{android.R.attr.state_pressed}, cellSelected);
		stateList.addState(new int[]{android.R.attr.state_selected}, cellSelected);
		stateList.addState(new int[]{}, initial);
		return stateList;
	}

	public static int getCellSelectedColor(Context context) {
		int selectedColor = resolveColor(context, R.color.CellSelectedBackground);
		// Keeps the RGB of CellSelectedBackground, with alpha taken from the cell_selected
		// percentage.
		return DynamicBrandingUtils.getColorWithOpacity(context, R.integer.cell_selected, selectedColor);
	}

	// Applies the same cursor recoloring as applyEditTextBranding, without changing the
	// background.
	public static void applyEditTextCursorColor(EditText editText, int cursorColorId) {
		final Context context = editText.getContext();
		int cursorColor = resolveColor(context, cursorColorId);

		if (Build.VERSION.SDK_INT > 28) {
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
			if ( null != drawable ) {
				drawable.setColorFilter( new PorterDuffColorFilter(cursorColor, PorterDuff.Mode.SRC_IN));
			}
			editText.setTextCursorDrawable(drawable);
		} else {
			try {
				Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
				cursorDrawableResField.setAccessible(true);
				final int cursorDrawableRes = cursorDrawableResField.getInt(editText);
				Field editorField = TextView.class.getDeclaredField("mEditor");
				editorField.setAccessible(true);
				Object editor = editorField.get(editText);
				Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
				cursorDrawableField.setAccessible(true);
				final Drawable[] drawables = new Drawable[2];
				for (int i = 0; i < drawables.length; i++) {
					drawables[i] = ContextCompat.getDrawable(context, cursorDrawableRes);
					drawables[i].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
				}
				cursorDrawableField.set(editor, drawables);
			} catch (Exception e) {
				Logger.error("Cursor Color", "applyEditTextCursorColor() failed", e);
			}
		}
	}
}
