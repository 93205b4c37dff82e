// Small stand-in for the maker's common library interface com.belrito.android.common.fragments.RefreshableFragment:
// a screen that redraws itself when the call or network state changes.
package com.belrito.android.common.fragments;

public interface RefreshableFragment {

    void onCallStateChanged(boolean state);
}
