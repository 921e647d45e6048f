/*
 * Holds one Room row of the tube table as fifteen text fields plus a generated key. It has getters
 * under both the server's field names and the player's names. The player's names are aliases, not
 * extra columns: getWatched and getSearched read uTVStatus, getStudyCount reads uTVAmount, and
 * getCardStatus reads isDel. So each setter also changes what the matching server-name getter
 * returns.
 */
package com.milatra.www.animemusic.database.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of the tube table: a channel's video as the server's "Data" list sends it. Watched is
 * its utvstatus, which the player also reads and sets as searched once the tube is played; the
 * study count is its utvamount; the card status (the tube switched off on the card) is its is_del.
 */
@Entity(tableName = "tube")
public class ChannelEntity {
    /**
     * Room assigns the key on insert because of autoGenerate; the constructor never sets it, so it
     * stays 0 until the row is stored or setId is called.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String clId;
    private String isDel;
    private String webId;
    private String stId;
    private String name;
    private String xx;
    private String yy;
    private String atDate;
    private String lengths;
    private String view;
    private String uTVId;
    private String uTVStatus;
    private String uTVAmount;
    private String sec;
    private String ag;

    /**
     * Arguments must come in the column order shown. Every value is text, including the date,
     * lengths and view, so callers parse them where they need numbers.
     */
    public ChannelEntity(String clId, String isDel, String webId, String stId, String name, String xx,
                         String yy, String atDate, String lengths, String view, String uTVId,
                         String uTVStatus, String uTVAmount, String sec, String ag) {
        this.clId = clId;
        this.isDel = isDel;
        this.webId = webId;
        this.stId = stId;
        this.name = name;
        this.xx = xx;
        this.yy = yy;
        this.atDate = atDate;
        this.lengths = lengths;
        this.view = view;
        this.uTVId = uTVId;
        this.uTVStatus = uTVStatus;
        this.uTVAmount = uTVAmount;
        this.sec = sec;
        this.ag = ag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClId() {
        return clId;
    }

    public String getIsDel() {
        return isDel;
    }

    public String getWebId() {
        return webId;
    }

    public String getStId() {
        return stId;
    }

    public String getName() {
        return name;
    }

    public String getXx() {
        return xx;
    }

    public String getYy() {
        return yy;
    }

    public String getAtDate() {
        return atDate;
    }

    public String getLengths() {
        return lengths;
    }

    public String getView() {
        return view;
    }

    public String getUTVId() {
        return uTVId;
    }

    public String getUTVStatus() {
        return uTVStatus;
    }

    public String getUTVAmount() {
        return uTVAmount;
    }

    public String getSec() {
        return sec;
    }

    public String getAg() {
        return ag;
    }

    /**
     * Returns the same field as getUTVStatus and getSearched, so the three always agree.
     */
    public String getWatched() {
        return uTVStatus;
    }

    public String getSearched() {
        return uTVStatus;
    }

    /**
     * Overwrites uTVStatus, so getWatched and getUTVStatus return this value from then on too.
     */
    public void setSearched(String searched) {
        this.uTVStatus = searched;
    }

    public String getStudyCount() {
        return uTVAmount;
    }

    /**
     * Overwrites uTVAmount; getUTVAmount returns the new count afterwards.
     */
    public void setStudyCount(String studyCount) {
        this.uTVAmount = studyCount;
    }

    public String getCardStatus() {
        return isDel;
    }

    /**
     * Overwrites isDel; getIsDel returns the new status afterwards.
     */
    public void setCardStatus(String cardStatus) {
        this.isDel = cardStatus;
    }
}
