/*
 * Drawer row whose identity is its id. Its title and icon resources are fixed at construction; the
 * rest (hint, subtitle, parent group, visibility, switch state, link) can change while the row
 * stays equal to itself.
 */
package org.belrito.iris.datamodel;

import com.belrito.android.umslibrary.model.LinkBean;

/**
 * One row of the drawer menu. Rows are equal when their ids are equal, so a freshly built probe
 * finds the stored row with contains/indexOf/remove. Id 0 is the header placeholder; a row with no
 * title, icon or link is a divider.
 */
public class SliderItem {

    private final int id;
    private final int titleResId;
    private final int iconResId;
    private int hintResId;
    private int subtitleRes;
    private int parentId;
    /**
     * New rows start visible and enabled, so they are selectable unless they are the header or a
     * divider.
     */
    private boolean visible = true;
    private boolean enabled = true;
    private boolean checked;
    private LinkBean.Link link;

    public SliderItem(int id, int titleResId, int iconResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getHintResId() {
        return hintResId;
    }

    public void setHintResId(int hintResId) {
        this.hintResId = hintResId;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    /** 0 removes the subtitle. */
    public void setSubtitleRes(int subtitleRes) {
        this.subtitleRes = subtitleRes;
    }

    /** The id of the group row this row belongs to, 0 for none. */
    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The state of the row's switch (the VoIP row). */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The VoIP row's switch shows whether calls go out over VoIP. */
    public void setVoipSelected(boolean selected) {
        // Both VoIP setters write the same checked flag, so whichever is called last decides the
        // switch.
        setChecked(selected);
    }

    public void setVoipEnabled(boolean enabled) {
        setChecked(enabled);
    }

    public LinkBean.Link getLink() {
        return link;
    }

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    public boolean isDivider() {
        // Example: new SliderItem(7, 0, 0) with no link is a divider; the same row with a title
        // resource, or with id 0, is not.
        return id != 0 && titleResId == 0 && iconResId == 0 && link == null;
    }

    /** Only a visible, enabled row that is neither the header nor a divider opens something. */
    public boolean isSelectable() {
        return id != 0 && visible && enabled && !isDivider();
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared: two rows with the same id but different titles are equal, and
        // mutable state never affects equality.
        return o instanceof SliderItem && ((SliderItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals.
        return id;
    }
}
