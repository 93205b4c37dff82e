/*
 * Mutable bean filled through setters, with a validity check and value-based equality over all
 * five fields.
 */
package org.belrito.iris.datamodel;

import android.text.TextUtils;

import java.util.Objects;

/** A region entry of the pre-login menu. Two items are equal when all their fields are. */
public class PreLoginMenuItem {

    private boolean regionManual;
    private String label;
    private String loginUrl;
    private String xsiPath;
    private String domain;

    public void setRegionManual(boolean regionManual) {
        this.regionManual = regionManual;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setXsiPath(String xsiPath) {
        this.xsiPath = xsiPath;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** An item needs a label, and a login URL unless the user enters the region by hand. */
    public boolean isValid() {
        // Example: label "East" with an empty login URL is valid only when regionManual is true;
        // an empty label is never valid.
        return !TextUtils.isEmpty(label) && (regionManual || !TextUtils.isEmpty(loginUrl));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof PreLoginMenuItem)) {
            return false;
        }
        PreLoginMenuItem other = (PreLoginMenuItem) o;
        return regionManual == other.regionManual && Objects.equals(label, other.label)
                && Objects.equals(loginUrl, other.loginUrl) && Objects.equals(xsiPath, other.xsiPath)
                && Objects.equals(domain, other.domain);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal items share a hash; changing
        // a field while the item sits in a hash set hides it from lookups.
        return Objects.hash(regionManual, label, loginUrl, xsiPath, domain);
    }
}
