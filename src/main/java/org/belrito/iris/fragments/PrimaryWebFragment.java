/*
 * Hosts a WebView whose page is either the last URL given to loadUrl, or the landing page chosen
 * by reload. onCreateView prefers loadedUrl, so a re-created view returns to the same page. The
 * loaded flag, set when a page finishes, switches reload from loading the landing page to
 * reloading whatever page is shown. App events reach the page through dispatchEvent as window
 * CustomEvents.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrito.android.umslibrary.model.LinkBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppPreferences;

/**
 * The web landing page in a WebView. The landing link's URL is remembered ("landing_page_url")
 * for starts without config; the same URL with its parameters filled in
 * ("landing_page_url_params") is loaded when stored. The page hears app events as DOM events.
 */
public class PrimaryWebFragment extends Fragment {
    public static final String TAG = "PrimaryWebFragment";
    public static final String FRAGMENT_TAG = TAG;

    private LinkBean.Link landingLink;
    /**
     * Read only in onCreateView, so it must be set before the view is created to bypass the cache.
     */
    private boolean forceLoad;
    /**
     * Outlives the view, so once it is set reload never falls back to the landing URL.
     */
    private boolean loaded;
    /**
     * Kept across onDestroyView, unlike webView, so a re-created view can load the same page
     * again.
     */
    private String loadedUrl;
    private WebView webView;
    private View progress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        progress = view.findViewById(R.id.web_progress);
        webView = view.findViewById(R.id.web_view);
        // Page scripts, including any listeners for the events sent by dispatchEvent, run only
        // with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (forceLoad) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Only app-scheme
                // links that handleDeepLink accepts are taken over.
                return handleAppLink(requireActivity(), view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                setProgressVisibility(View.GONE);
            }
        });
        if (loadedUrl != null) {
            webView.loadUrl(loadedUrl);
        } else {
            reload();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is nulled, and the other methods check for null, so calls made while no view
        // exists leave the page alone. loadUrl still records its URL.
        webView.destroy();
        webView = null;
    }

    /** A link of the app's own scheme in a page opens the section it names (handleDeepLink). */
    static boolean handleAppLink(Activity activity, WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Any other scheme returns false at once. The cast requires the activity to be a
        // HomeScreenActivity.
        return activity.getString(R.string.deep_link_scheme).equals(uri.getScheme())
                && ((HomeScreenActivity) activity).handleDeepLink(uri, view);
    }

    public void setLandingPageLink(LinkBean.Link link) {
        setLandingPage(link);
    }

    public void setLandingPage(LinkBean.Link link) {
        landingLink = link;
        // A null link, or one with an empty URL, still replaces landingLink but keeps the
        // previously remembered URL in preferences.
        if (link != null && !TextUtils.isEmpty(link.getUrl())) {
            AppPreferences.putString("landing_page_url", link.getUrl());
        }
    }

    /** The page already shows this link; only the link is replaced. */
    public void updateLandingPage(LinkBean.Link link) {
        setLandingPage(link);
    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Loading false stops the page load under way. */
    public void setLoading(boolean loading) {
        if (!loading && webView != null) {
            webView.stopLoading();
        }
    }

    public void setProgressVisibility(int visibility) {
        // progress is null before the view exists, so calls made then are ignored.
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }

    public String getBaseUrl() {
        return landingLink == null ? null : landingLink.getUrl();
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    public String getPageTitle() {
        return webView == null ? null : webView.getTitle();
    }

    public void loadUrl(String url) {
        // Recorded even when there is no WebView, so the next onCreateView loads this URL.
        loadedUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Loads the landing page until it has loaded once; after that reloads the current page. */
    public void reload() {
        if (loaded && webView != null) {
            webView.reload();
            return;
        }
        String base = getBaseUrl();
        String full = AppPreferences.getString("landing_page_url_params", null);
        // The stored URL is used only when it begins with the base, for example the base plus a
        // query string. A stored URL for another page, or none, gives the base. Without a landing
        // link nothing is loaded.
        if (base != null) {
            loadUrl(full != null && full.startsWith(base) ? full : base);
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Back goes back in the page's history first; false when there is none. */
    public boolean handleBackNavigation() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Tells the page of an app lifecycle change (100 back in the foreground, 101 shown as landing page). */
    public void notifyLifecycle(int event) {
        dispatchEvent("appLifecycle", String.valueOf(event));
    }

    /** Tells the page that presence was fetched again. */
    public void refreshPresence() {
        dispatchEvent("presenceRefresh", "null");
    }

    private void dispatchEvent(String name, String detail) {
        if (webView != null) {
            // detail is inserted as JavaScript source rather than as a quoted string, so callers
            // pass a literal such as "null" or a number's digits.
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('" + name + "', {detail: " + detail + "}))", null);
        }
    }
}
