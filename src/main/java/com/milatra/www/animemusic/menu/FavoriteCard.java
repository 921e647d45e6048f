/*
 * Models one owned card with its server fields as text, plus the channels it holds. The first
 * constructor leaves an empty channel list and the second installs a given one. After construction
 * only useCount, isUse, type and the list can change. The id, name, capacity, order id, end date
 * and renew flag stay fixed.
 */
package com.milatra.www.animemusic.menu;

import java.util.ArrayList;

/**
 * One card the user owns (cid, cname, cgrid, oid, ctype, edate, total, is_use, renew) with the
 * channels it holds. capacity is cgrid, the room the card has; useCount is total, the room its
 * channels take (the sum of their totals); isUse is "0" for an empty card, "1" for a card holding
 * one channel. type is ctype: "0" empty, "1" one channel, else several. endDate is edate (yyyy-MM-dd).
 */
public class FavoriteCard {

    private String cid;
    private String name;
    private String capacity;
    private String orderId;
    private String endDate;
    /**
     * Room left is capacity minus useCount after parsing both. A card with capacity "10" and
     * useCount "7" has 3 left, so a channel whose count is "4" does not fit.
     */
    private String useCount;
    private String isUse;
    private String type;
    private String renew;
    private ArrayList<WebItem> webItems = new ArrayList<>();

    /**
     * A card built this way holds no channels: its web item list is empty, not null.
     */
    public FavoriteCard(String cid, String name, String capacity, String orderId, String ctype, String endDate, String useCount, String isUse, String renew) {
        this.cid = cid;
        this.name = name;
        this.capacity = capacity;
        this.orderId = orderId;
        this.endDate = endDate;
        this.useCount = useCount;
        this.isUse = isUse;
        this.type = ctype;
        this.renew = renew;
    }

    /**
     * The web item list is stored as passed, not copied.
     */
    public FavoriteCard(String cid, String name, String capacity, String orderId, String ctype, String endDate, String useCount, String isUse, String renew, ArrayList<WebItem> webItems) {
        // The delegated call first fills the fields and the empty list, which this line then
        // replaces.
        this(cid, name, capacity, orderId, ctype, endDate, useCount, isUse, renew);
        this.webItems = webItems;
    }

    public String getCid() {
        return this.cid;
    }

    public String getName() {
        return this.name;
    }

    public String getCapacity() {
        return this.capacity;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getUseCount() {
        return this.useCount;
    }

    public void setUseCount(String useCount) {
        this.useCount = useCount;
    }

    public String getIsUse() {
        return this.isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getRenew() {
        return this.renew;
    }

    /**
     * Returns the card's own list, so adding or removing a channel through it changes this card.
     * useCount, isUse and type are not updated along with it.
     */
    public ArrayList<WebItem> getWebItems() {
        return this.webItems;
    }

    public void setWebItems(ArrayList<WebItem> webItems) {
        this.webItems = webItems;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
