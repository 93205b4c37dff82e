// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.JID:
// a chat address; two JIDs are equal when their addresses are.
package com.belrito.android.umslibrary.model;

import java.io.Serializable;
import java.util.Objects;

public class JID implements Serializable {

    private final String address;

    public JID(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JID && Objects.equals(address, ((JID) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }
}
