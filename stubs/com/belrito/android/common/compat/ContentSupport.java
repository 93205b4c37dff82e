// Small stand-in for the maker's common library type com.belrito.android.common.compat.ContentSupport:
// whether this Android release supports the content observers the app registers.
package com.belrito.android.common.compat;

import android.os.Build;

public class ContentSupport {

    /** Content observers that are told the changed Uri (onChange(boolean, Uri)) exist from API 16. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
