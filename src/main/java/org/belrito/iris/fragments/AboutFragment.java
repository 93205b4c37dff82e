/*
 * Builds the About screen on top of ScreenFragment's row list. It takes the view the base class
 * creates, inserts a branded info web page into it, and supplies three text rows: the app name,
 * the version line and the licence text. The licence is converted from HTML to plain text before
 * it is shown.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

import java.util.Arrays;
import java.util.List;

/** The About dialog: the info page (with the branded logo), application name, version and licence text. */
public class AboutFragment extends ScreenFragment {
    public static final String TAG = "AboutFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_about;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the base class's root view being a ViewGroup; any other view type makes this
        // cast fail.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        WebView info = new WebView(inflater.getContext());
        // A fixed id lets the framework save and restore the web view's state, such as its scroll
        // position.
        info.setId(R.id.info_page);
        DynamicBrandingUtils.loadInfoPage(info, inflater.getContext());
        // Index 1 places the page directly after the root's first child instead of at the end.
        view.addView(info, 1);
        return view;
    }

    @Override
    protected List<String> loadRows() {
        // Html.fromHtml strips the licence's markup to plain text. The trim then removes the
        // leading and trailing whitespace the conversion leaves, so the row does not open or close
        // with blank lines.
        return Arrays.asList(IrisUtils.getAppName(), getString(R.string.about_version, IrisUtils.getAppVersion()),
                Html.fromHtml(IrisUtils.readLicense()).toString().trim());
    }
}
