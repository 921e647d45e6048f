/*
 * Describes one good for sale: its id, title and detail texts in four languages, a price, and two
 * image pairs. Each pair has a normal image and a dimmed one. Everything but the purchased flag is
 * fixed at construction, and setPurchased is the only way to mark the good bought in place.
 */
package com.milatra.www.animemusic.home;

/**
 * One purchasable good from the server's gdata. purchased is the CardBuy flag, "NO" until the
 * good is bought; the purchased images are the dimmed (off) ones.
 */
public class HomeItem {

    private String productId;
    private String title;
    private String titleTw;
    /**
     * The Chinese variants use the Ch suffix here, not the Cn used by the other home items.
     */
    private String titleCh;
    private String titleJp;
    private String detail;
    private String detailTw;
    private String detailCh;
    private String detailJp;
    /**
     * Kept as the server's text, so any currency sign or format comes through unchanged and must
     * be parsed before any arithmetic.
     */
    private String price;
    private String leftImage;
    private String leftImagePurchased;
    private String rightImage;
    private String rightImagePurchased;
    /**
     * Only "NO" marks a good not yet bought; setPurchased stores whatever it is given without
     * checking.
     */
    private String purchased;

    /**
     * The fifteen String arguments come in a fixed order, so a swapped pair, such as the left and
     * right images, compiles and only shows up on screen.
     */
    public HomeItem(String productId, String title, String titleTw, String titleCh, String titleJp, String detail, String detailTw, String detailCh, String detailJp, String price, String leftImage, String leftImagePurchased, String rightImage, String rightImagePurchased, String purchased) {
        this.productId = productId;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCh = titleCh;
        this.titleJp = titleJp;
        this.detail = detail;
        this.detailTw = detailTw;
        this.detailCh = detailCh;
        this.detailJp = detailJp;
        this.price = price;
        this.leftImage = leftImage;
        this.leftImagePurchased = leftImagePurchased;
        this.rightImage = rightImage;
        this.rightImagePurchased = rightImagePurchased;
        this.purchased = purchased;
    }

    public String getProductId() {
        return this.productId;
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

    public String getPrice() {
        return this.price;
    }

    public String getLeftImage() {
        return this.leftImage;
    }

    public String getLeftImagePurchased() {
        return this.leftImagePurchased;
    }

    public String getRightImage() {
        return this.rightImage;
    }

    public String getRightImagePurchased() {
        return this.rightImagePurchased;
    }

    public String getPurchased() {
        return this.purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }

}
