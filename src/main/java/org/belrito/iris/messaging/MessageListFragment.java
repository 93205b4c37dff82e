package org.belrito.iris.messaging;

import androidx.fragment.app.Fragment;

/** A list of messaging conversations (the messaging landing screen is one). */
public abstract class MessageListFragment extends Fragment {
}
