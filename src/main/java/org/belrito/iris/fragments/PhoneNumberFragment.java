/*
 * Shows the user's own number, when NumberUtils has one, as the only row, and takes a new number
 * in the input row. Submitting stores the number in CallSettings, asks ServiceManager to sync it
 * and closes the screen.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrito.android.common.calls.CallSettings;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.ServiceManager;
import org.belrito.iris.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/** Asks for the user's own phone number, stores it and syncs it to the service. */
public class PhoneNumberFragment extends ScreenFragment {

    @Override
    protected int getTitleRes() {
        return R.string.title_phone_number;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_phone_number;
    }

    @Override
    protected List<String> loadRows() {
        List<String> numbers = new ArrayList<>();
        String own = NumberUtils.getOwnNumber(null);
        // A null or empty number yields no rows. With the input row shown, the empty text stays
        // hidden, so only the input appears.
        if (!TextUtils.isEmpty(own)) {
            numbers.add(own);
        }
        return numbers;
    }

    @Override
    protected void onSubmit(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        CallSettings.getInstance().setOwnPhoneNumber(number);
        ServiceManager.getInstance().syncOwnNumber();
        // dismissAllowingStateLoss lets the screen close even after its state has been saved.
        dismissAllowingStateLoss();
    }

    /** Shows the stored number again in the given view of this screen (after a theme change). */
    public void refreshNumbers(View view) {
        // The view passed in must be this screen's own, because screen_input is looked up in it
        // and cast to EditText; the input is then overwritten with the stored number.
        refresh();
        ((EditText) view.findViewById(R.id.screen_input)).setText(NumberUtils.getOwnNumber(null));
    }
}
