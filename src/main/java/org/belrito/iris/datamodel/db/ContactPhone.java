/*
 * Serializable pair of a type code and a number, set once by the constructor and read-only
 * afterwards.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** One phone number of a stored contact. type: 0 home, 2 mobile, 4 fax, 8 work. */
public class ContactPhone implements Serializable {

    private int type;
    private String number;

    public ContactPhone(int type, String number) {
        this.type = type;
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }
}
