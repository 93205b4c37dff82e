/*
 * Builds a twelve-key dial pad in code, adds each key's digit to the number field, and dials
 * through CallManager. DIGITS and LETTERS are parallel arrays read three entries per row, which
 * gives four rows of keys in phone order. Arguments are applied only on first creation, so after
 * recreation the field keeps its restored text. refresh only shows or hides the video button; it
 * runs once here and can be called again while the view exists.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.customviews.DialPadButtonLayout;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.util.IrisUtils;

/**
 * The dial pad: a number field, twelve keys and voice and video call buttons. Arguments:
 * "NUMBER_TO_DIAL" fills the field, "AUTO_DIAL" dials it at once, "type" is the launch mode.
 */
public class DialPadFragment extends Fragment {
    public static final String TAG = "DialPadFragment";
    public static final String FRAGMENT_TAG = TAG;

    /**
     * DIGITS[i] and LETTERS[i] describe the same key; both arrays need twelve entries for four
     * rows of three.
     */
    private static final String[] DIGITS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    private EditText number;
    private View videoButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        number = view.findViewById(R.id.dial_number);
        LinearLayout pad = view.findViewById(R.id.dialpad);
        // Rows after the number field; IrisUtils.setupDialPad sizes their key labels.
        for (int row = 0; row < 4; row++) {
            LinearLayout keys = new LinearLayout(inflater.getContext());
            // Height 0 with weight 1 shares the pad's height evenly among the four rows; the keys
            // below share each row's width the same way.
            pad.addView(keys, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            // Example: row 2 covers indices 6 to 8, the keys 7, 8 and 9 labelled PQRS, TUV and
            // WXYZ.
            for (int i = row * 3; i < row * 3 + 3; i++) {
                keys.addView(createKey(DIGITS[i], LETTERS[i]), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        view.findViewById(R.id.callbutton).setOnClickListener(v -> dial(1));
        videoButton = view.findViewById(R.id.video_call_button);
        videoButton.setOnClickListener(v -> dial(2));
        // Called after every key has been added, because it works on the finished view.
        IrisUtils.setupDialPad(inflater.getContext(), view);
        // Missing arguments act like an empty bundle: the field stays empty and nothing is
        // dialled.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (savedInstanceState == null) {
            number.setText(args.getString("NUMBER_TO_DIAL"));
            if (args.getBoolean("AUTO_DIAL", false)) {
                // Auto dial always places a voice call, and does nothing if the number is blank.
                dial(1);
            }
        }
        refresh();
        return view;
    }

    private View createKey(String digit, String letters) {
        DialPadButtonLayout key = new DialPadButtonLayout(requireContext(), null);
        key.setOrientation(LinearLayout.VERTICAL);
        key.setGravity(Gravity.CENTER);
        TextView digitView = new TextView(requireContext());
        digitView.setText(digit);
        key.addView(digitView);
        if ("1".equals(digit)) {
            // The "1" key gets an image where the other keys have a letters line.
            key.addView(new ImageView(requireContext())); // the voicemail symbol, set by setupDialPad
        } else {
            TextView lettersView = new TextView(requireContext());
            lettersView.setText(letters);
            key.addView(lettersView);
        }
        // Each listener adds its own captured digit; no key here removes text.
        key.setOnClickListener(v -> number.append(digit));
        return key;
    }

    /** Dials the typed number: callType 1 voice, 2 video. */
    private void dial(int callType) {
        // Spaces around the number are trimmed, and a blank result places no call.
        String typed = number.getText().toString().trim();
        if (!TextUtils.isEmpty(typed)) {
            CallManager.getInstance().dial(requireContext(), typed, callType);
        }
    }

    public int getLaunchMode() {
        // 0 when there are no arguments or no "type".
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    /** Shows the video call button only while video calls are enabled. */
    public void refresh() {
        if (videoButton != null) {
            videoButton.setVisibility(IrisUtils.isVideoCallEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
