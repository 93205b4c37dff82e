/*
 * Lists either a group's members or a plain member list, depending on whether setGroup was given a
 * group; setGroup or setMembers must be called before the rows load. With a group, the input shows
 * hint_contact and takes a contact id or address. onSubmit looks that up in ContactStore, adds the
 * contact to the group, saves the group, clears the input and reloads the list.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.GroupBean;
import org.belrito.iris.managers.ContactStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group (setGroup; a contact id or address typed in adds one) or of a given
 * member list (setMembers, e.g. a chat's participants).
 */
public class GroupMemberFragment extends ContactListFragment {
    public static final String TAG = "GroupMemberFragment";

    private GroupBean group;
    private ArrayList<ContactBean> members = new ArrayList<>();

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public void setMembers(ArrayList<ContactBean> members) {
        // null becomes an empty list, so loadContacts never returns null without a group.
        this.members = members == null ? new ArrayList<>() : members;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_group_members;
    }

    @Override
    protected int getInputHint() {
        return group != null ? R.string.hint_contact : 0;
    }

    @Override
    protected int getActionText() {
        return R.string.action_add;
    }

    @Override
    protected List<ContactBean> loadContacts() {
        return group != null ? group.getMembers() : members;
    }

    @Override
    protected void onSubmit(String id) {
        ContactBean contact = ContactStore.getInstance().findContact(id);
        // An empty id or an unknown contact ends the submission and leaves the typed text in
        // place.
        if (TextUtils.isEmpty(id) || contact == null) {
            return;
        }
        // The contact is added to the group's own member list, and the whole group is then saved
        // to the database.
        group.getMembers().add(contact);
        database(requireContext()).saveGroup(group);
        input.setText("");
        refresh();
    }
}
