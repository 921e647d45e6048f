/*
 * Holds one menu tab as read-only text: a sort key, the menu id that pages are matched against,
 * four titles and an image path.
 */
package com.milatra.www.animemusic.home;

/**
 * One menu tab: the menu id that pages are tagged and looked up by, its sort key (msort, "" for
 * mldata entries) and its names in four languages.
 */
public class HomeItem2 {

    /**
     * Holds an empty string, not null, for mldata entries, so it can be tested with isEmpty
     * without a null check.
     */
    private String sort;
    private String menuId;
    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJp;
    private String imagePath;

    /**
     * Arguments follow the order sort, menu id, then titles as default, Tw, Cn, Jp, then the
     * image.
     */
    public HomeItem2(String sort, String menuId, String title, String titleTw, String titleCn, String titleJp, String imagePath) {
        this.sort = sort;
        this.menuId = menuId;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJp = titleJp;
        this.imagePath = imagePath;
    }

    public String getSort() {
        return this.sort;
    }

    public String getMenuId() {
        return this.menuId;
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

}
