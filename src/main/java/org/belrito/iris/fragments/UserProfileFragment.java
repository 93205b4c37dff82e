/*
 * Lists the signed-in user's name, email address and user id, then the contactId argument, as
 * screen rows, skipping blanks and repeats.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.belrito.android.xsilibrary.core.UserProfileData;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.SessionManager;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's profile ("contactId" names the user). */
public class UserProfileFragment extends ScreenFragment {
    public static final String TAG = "UserProfileFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_user_profile;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        UserProfileData profile = SessionManager.getInstance().getUserProfile();
        if (profile != null) {
            // Nulls become empty so a missing part adds no "null" text. Trim drops the extra
            // space: first name "Ann" with no last name gives "Ann", and both missing gives "",
            // which add skips.
            add(rows, TextUtils.join(" ", new String[]{emptyIfNull(profile.getFirstName()), emptyIfNull(profile.getLastName())}).trim());
            add(rows, profile.getEmailAddress());
            add(rows, profile.getUserId());
        }
        add(rows, args().getString("contactId"));
        return rows;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    static void add(List<String> rows, String value) {
        // Keeps only the first occurrence, so a user id equal to contactId appears once.
        if (!TextUtils.isEmpty(value) && !rows.contains(value)) {
            rows.add(value);
        }
    }
}
