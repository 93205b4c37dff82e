/*
 * A plain LinearLayout, inflatable from XML, adding no behaviour of its own.
 */
package org.belrito.iris.customviews;

public class DialPadButtonLayout extends android.widget.LinearLayout {
    public DialPadButtonLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
