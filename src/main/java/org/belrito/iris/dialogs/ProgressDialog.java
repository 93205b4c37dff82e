/*
 * Thin subclass of the platform progress dialog that adds nothing.
 */
package org.belrito.iris.dialogs;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(android.content.Context context) {
        super(context);
    }
}
