/*
 * Models one row of the expandable side menu; which of the three keys it carries and the header
 * flag tell what kind of row it is. Keys, titles, image, extra value and menu id are fixed at
 * construction. Visible, expanded and selected are the only state that changes while the menu is
 * in use.
 */
package com.milatra.www.animemusic.home;

/**
 * One row of the side menu: a category header (amid), a group header (aaid) or an item (aiid)
 * from the server's mdata.
 */
public class ContentItem {

    /**
     * Position of the row as passed in by whoever builds the menu list; it is never recomputed
     * here.
     */
    private int index;
    private String categoryKey;
    private String groupKey;
    private String itemKey;
    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJp;
    private String imagePath;
    private String extraValue;
    private String menuId;
    private boolean visible;
    private boolean expanded;
    /**
     * Kept as text, not a boolean, so a check must compare it with "1" rather than test it for
     * truth.
     */
    private String selected;
    private boolean header;

    /**
     * extraValue is the row's is_sort, selected is "1" for a chosen item and "0" otherwise.
     */
    public ContentItem(int index, String categoryKey, String groupKey, String itemKey, String title, String titleTw, String titleCn, String titleJp, String imagePath, String extraValue, String menuId, boolean visible, boolean expanded, String selected, boolean header) {
        this.index = index;
        this.categoryKey = categoryKey;
        this.groupKey = groupKey;
        this.itemKey = itemKey;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJp = titleJp;
        this.imagePath = imagePath;
        this.extraValue = extraValue;
        this.menuId = menuId;
        this.visible = visible;
        this.expanded = expanded;
        this.selected = selected;
        this.header = header;
    }

    public int getIndex() {
        return this.index;
    }

    public String getCategoryKey() {
        return this.categoryKey;
    }

    public String getGroupKey() {
        return this.groupKey;
    }

    public String getItemKey() {
        return this.itemKey;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleTw() {
        return this.titleTw;
    }

    public String getTitleCn() {
        return this.titleCn;
    }

    public String getTitleJp() {
        return this.titleJp;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getExtraValue() {
        return this.extraValue;
    }

    public String getMenuId() {
        return this.menuId;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Only this row's flag changes. Rows under a group are not touched, so showing or hiding a
     * group's items means setting each item.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getSelected() {
        return this.selected;
    }

    /**
     * Meant to be "1" or "0" as the constructor describes, though any string is stored without
     * checking.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return this.header;
    }

}
