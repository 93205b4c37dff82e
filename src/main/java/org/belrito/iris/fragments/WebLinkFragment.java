/*
 * Shows a link in a dialog with two web views. The link is handed in before the dialog is shown.
 * On first view creation the fragment asks the home activity to open it, and the activity answers
 * through loadUrl or loadUrlIntoCsw. Navigation in either view first goes through
 * PrimaryWebFragment.handleAppLink, and the listener hears when the dialog closes.
 */
package org.belrito.iris.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.belrito.android.umslibrary.model.LinkBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * A configured web link in a dialog. The home screen fills the link's placeholders and sends
 * the URL back: loadUrl for the main view, loadUrlIntoCsw for the second ("csw") view.
 */
public class WebLinkFragment extends BaseDialogFragment {
    public static final String TAG = "WebLinkFragment";

    /** Told when the dialog closes. */
    public interface Listener {
        void onWebLinkClosed();
    }

    /**
     * Must be set before the view is created; otherwise nothing is requested.
     */
    private LinkBean.Link link;
    private Listener listener;
    private WebView webView;
    private WebView cswView;

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_link, container, false);
        webView = setUp(view.findViewById(R.id.web_view));
        cswView = setUp(view.findViewById(R.id.csw_view));
        return view;
    }

    private WebView setUp(WebView view) {
        // Both views run JavaScript and share the same link interception.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps the WebView from loading the URL itself, so whatever
                // handleAppLink claims stays with the app.
                return PrimaryWebFragment.handleAppLink(requireActivity(), webView, url);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Skipped on restore so a recreated dialog does not request the link again.
        if (savedInstanceState == null && link != null) {
            ((HomeScreenActivity) requireActivity()).openWebLink(link, true, true);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrlIntoCsw(String url) {
        // The second view is shown only once a URL arrives for it.
        cswView.setVisibility(View.VISIBLE);
        cswView.loadUrl(url);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onWebLinkClosed();
        }
    }
}
