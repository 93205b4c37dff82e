/*
 * Offers device, light and dark appearance. The stored choice is marked by matching its label, and
 * a tap stores the new mode and applies it straight away.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.util.Arrays;
import java.util.List;

/** Appearance: follow the device, or always light or dark; the current choice is marked. */
public class AppearanceFragment extends ScreenFragment {
    public static final String TAG = "AppearanceFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_appearance;
    }

    @Override
    protected List<String> loadRows() {
        List<String> labels = Arrays.asList(getString(R.string.device), getString(R.string.light), getString(R.string.dark));
        // The current mode is found by label text, so getAppearanceLabel must return a string
        // equal to one of these three labels. Otherwise indexOf gives -1.
        return marked(labels, labels.indexOf(IrisUtils.getAppearanceLabel(requireContext())));
    }

    @Override
    protected void onRowClick(int position) {
        // The order must match the labels in loadRows, because position indexes this array
        // directly.
        int[] labels = {R.string.device, R.string.light, R.string.dark};
        // 0 keeps following the device; getAppearanceLabel reads the chosen mode otherwise.
        AppPreferences.putInt("key_appearance_mode", position == 0 ? 0 : 1);
        // Passes the chosen row's label string, for example "light" for position 1, rather than a
        // number.
        IrisUtils.setAppearanceMode(requireContext(), getString(labels[position]));
        refresh();
    }
}
