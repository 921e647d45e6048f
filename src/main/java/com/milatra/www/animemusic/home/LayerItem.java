/*
 * Carries one purchase-page row or mission as read-only text: titles, details and urls in four
 * languages, one image path and the link type. There are no setters, so a changed row means
 * building a new instance.
 */
package com.milatra.www.animemusic.home;

/**
 * One purchase-page menu row or mission from the server's tdata. The urls are its excel_* links
 * and linkType its lttype. The layer number the server sends is not kept.
 */
public class LayerItem {

    /**
     * The Chinese fields carry the Ch suffix, as in HomeItem.
     */
    private String title;
    private String titleTw;
    private String titleCh;
    private String titleJp;
    private String detail;
    private String detailTw;
    private String detailCh;
    private String detailJp;
    /**
     * A single image serves every language, unlike the texts and urls.
     */
    private String imagePath;
    private String urlEn;
    private String urlTw;
    private String urlCh;
    private String urlJp;
    private String linkType;

    /**
     * Titles, details and urls each take their four languages in the order default, Tw, Ch, Jp,
     * with the image path between details and urls. A misplaced argument compiles, since all are
     * strings.
     */
    public LayerItem(String layer, String title, String titleTw, String titleCh, String titleJp, String detail, String detailTw, String detailCh, String detailJp, String imagePath, String urlEn, String urlTw, String urlCh, String urlJp, String linkType) {
        this.title = title;
        this.titleTw = titleTw;
        this.titleCh = titleCh;
        this.titleJp = titleJp;
        this.detail = detail;
        this.detailTw = detailTw;
        this.detailCh = detailCh;
        this.detailJp = detailJp;
        this.imagePath = imagePath;
        this.urlEn = urlEn;
        this.urlTw = urlTw;
        this.urlCh = urlCh;
        this.urlJp = urlJp;
        this.linkType = linkType;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleTw() {
        return this.titleTw;
    }

    public String getTitleCh() {
        return this.titleCh;
    }

    public String getTitleJp() {
        return this.titleJp;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDetailTw() {
        return this.detailTw;
    }

    public String getDetailCh() {
        return this.detailCh;
    }

    public String getDetailJp() {
        return this.detailJp;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getUrlEn() {
        return this.urlEn;
    }

    public String getUrlTw() {
        return this.urlTw;
    }

    public String getUrlCh() {
        return this.urlCh;
    }

    public String getUrlJp() {
        return this.urlJp;
    }

    /**
     * Passed through as the server's lttype text; nothing here checks its value.
     */
    public String getLinkType() {
        return this.linkType;
    }

}
