package org.belrito.iris.fragments;

/** A fragment that owns the toolbar its child conversation screens put their menu into. */
public interface ToolbarMenuHost {
}
