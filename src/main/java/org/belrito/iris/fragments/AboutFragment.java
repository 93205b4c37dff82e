package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

import java.util.Arrays;
import java.util.List;

/** The About dialog: application name, version and licence text. */
public class AboutFragment extends ScreenFragment {
    public static final String TAG = "AboutFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_about;
    }

    @Override
    protected List<String> loadRows() {
        return Arrays.asList(IrisUtils.getAppName(), getString(R.string.about_version, IrisUtils.getAppVersion()),
                IrisUtils.readLicense());
    }
}
