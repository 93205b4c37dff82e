/*
 * Adds two company fields to XsiUser; with no setter or constructor here, both start null.
 */
package org.belrito.iris.datamodel;

import com.belrito.android.xsilibrary.model.XsiUser;

/** A directory contact with its company details. */
public class ExtendedContact extends XsiUser {

    private String companyName;
    private String organization;

    public String getCompanyName() {
        return companyName;
    }

    public String getOrganization() {
        return organization;
    }
}
