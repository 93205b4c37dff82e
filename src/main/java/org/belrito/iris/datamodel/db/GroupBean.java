/*
 * Serializable named group; the name is its key in IrisDatabase's groups table, and getMembers
 * returns the live, mutable list.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;
import java.util.ArrayList;

/** A contact group, opened in the group member screen. */
public class GroupBean implements Serializable {

    private String name;
    private ArrayList<ContactBean> members = new ArrayList<>();

    public GroupBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ContactBean> getMembers() {
        return members;
    }
}
