/*
 * Immutable base that carries one int kind code, fixed by the subclass constructor.
 */
package org.belrito.iris.datamodel;

/** A piece of data the main screen hands to the drawer adapter's callback; type is its kind code. */
public abstract class DataModel {

    private final int type;

    protected DataModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
