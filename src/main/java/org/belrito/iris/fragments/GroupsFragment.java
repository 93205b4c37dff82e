/*
 * Lists the contact groups from the database that ContactListFragment.database returns, one row
 * per group showing its name and member count. The input row saves a new group under the typed
 * name and reloads the list. The groups field holds the beans in row order, so a tapped position
 * maps straight to the group that is handed to the home activity.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.GroupBean;

import java.util.ArrayList;
import java.util.List;

/** The user's contact groups; a name typed in creates one, a tap shows its members. */
public class GroupsFragment extends ScreenFragment {
    public static final String TAG = "GroupsFragment";

    private final List<GroupBean> groups = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.title_groups;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_group_name;
    }

    @Override
    protected int getActionText() {
        return R.string.action_add;
    }

    @Override
    protected List<String> loadRows() {
        // Cleared before each load so that repeated refreshes replace the groups rather than
        // append to them, which keeps positions aligned with the rows.
        groups.clear();
        groups.addAll(ContactListFragment.database(requireContext()).getGroups());
        List<String> names = new ArrayList<>();
        for (GroupBean group : groups) {
            names.add(getString(R.string.group_row, group.getName(), group.getMembers().size()));
        }
        return names;
    }

    @Override
    protected void onSubmit(String name) {
        // The text arrives already trimmed, so an empty or blank name saves nothing and the input
        // is left as typed.
        if (!TextUtils.isEmpty(name)) {
            ContactListFragment.database(requireContext()).saveGroup(new GroupBean(name));
            input.setText("");
            refresh();
        }
    }

    @Override
    protected void onRowClick(int position) {
        home().openGroupMemberFromGroup(getParentFragmentManager(), groups.get(position));
    }
}
