package org.belrito.iris.datamodel.db;

/** Stored-contact lookups (implemented by IrisDatabase). */
public interface ContactDao {

    /** The contact whose contact id or chat address is id, or null. */
    ContactBean findContactById(String id);
}
