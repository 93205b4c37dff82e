/*
 * Builds the password-change form in code and checks the entries locally. A valid change is sent
 * on an IO thread and its answer is handled on the main thread. On success the fragment closes
 * itself in whichever way it was shown; on failure the prompt text turns into an error. The
 * pending request is kept in a field so it can be dropped when the view goes away.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The update-password form, shown as a dialog or as a screen. ARG_PASSWORD_EXPIRED set to true
 * says the password has already expired. The change goes to the XSI server through SessionManager.
 */
public class UpdatePasswordFragment extends DialogFragment {

    public static final String TAG = "UpdatePasswordFragment";
    public static final String ARG_PASSWORD_EXPIRED = "password_expired";

    private TextView message;
    private Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: on a screen with density 2.0 this is 32 px, and the cast drops
        // any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        boolean expired = getArguments() != null && getArguments().getBoolean(ARG_PASSWORD_EXPIRED);
        message = new TextView(requireContext());
        message.setText(expired ? R.string.update_password_expired : R.string.update_password_prompt);
        form.addView(message);
        EditText current = addPasswordField(form, R.string.update_password_current);
        EditText newPassword = addPasswordField(form, R.string.update_password_new);
        EditText confirm = addPasswordField(form, R.string.update_password_confirm);
        Button update = new Button(requireContext());
        update.setText(R.string.update_password_button);
        // The three texts are read at tap time, not when the form is built.
        update.setOnClickListener(v -> submit(current.getText().toString(), newPassword.getText().toString(), confirm.getText().toString()));
        form.addView(update);
        return form;
    }

    private EditText addPasswordField(LinearLayout form, int hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(field);
        return field;
    }

    /** The new password must be given twice alike and differ from the current one. */
    void submit(String current, String newPassword, String confirm) {
        // An empty current password, "a1" confirmed as "a2", or a new password equal to the
        // current one all stop here with the invalid message, and nothing is sent.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newPassword) || !newPassword.equals(confirm)
                || newPassword.equals(current)) {
            message.setText(R.string.update_password_invalid);
            return;
        }
        // The answer lands on the main thread because both branches touch the view.
        request = SessionManager.getInstance().updatePassword(current, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> close(), error -> message.setText(R.string.update_password_failed));
    }

    private void close() {
        if (getShowsDialog()) {
            // Allows state loss because the answer may arrive after the host has saved its state,
            // when a plain dismiss would throw.
            dismissAllowingStateLoss();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks from writing to message or closing the fragment after its
        // view is gone.
        if (request != null) {
            request.dispose();
        }
        super.onDestroyView();
    }
}
