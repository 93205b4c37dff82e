/*
 * Another plain LinearLayout for XML layouts; it adds no behaviour.
 */
package org.belrito.iris.customviews;

public class DialPadLayout extends android.widget.LinearLayout {
    public DialPadLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
