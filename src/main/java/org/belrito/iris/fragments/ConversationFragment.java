/*
 * Abstract contract that lets callers reach a conversation screen's message, reopen its room and
 * report call-state changes without knowing the concrete class.
 */
package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

import org.belrito.iris.datamodel.db.MessageBean;

/** A screen showing one conversation in the content frame. */
public abstract class ConversationFragment extends Fragment {

    /** The message the conversation was opened with. */
    public abstract MessageBean getMessageBean();

    /** Opens the room again and joins it. */
    public abstract void reloadRoom();

    public abstract void onCallStateChanged(boolean fromVoiceCall);
}
