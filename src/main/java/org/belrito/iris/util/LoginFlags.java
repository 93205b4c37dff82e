package org.belrito.iris.util;

import java.util.concurrent.atomic.AtomicBoolean;

/** Process-wide login flags. */
public class LoginFlags {

    /** Set by the first main screen of the process that starts the login (compareAndSet(false, true)). */
    public static final AtomicBoolean started = new AtomicBoolean(false);
}
