/*
 * Holds one Room row of the language table. Apart from the generated id, every field is set once
 * by the constructor and only read afterwards; PaymentAccountManager.findPurchaseItem fetches a
 * row by its wordId.
 */
package com.milatra.www.animemusic.database.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of the language table: a text key (wordId) with its words and page URLs in English,
 * Traditional Chinese, Simplified Chinese and Japanese.
 */
@Entity(tableName = "language")
public class DbEntry {
    /**
     * Generated by Room on insert; it is 0 on an entry that has only been constructed.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String wordId;
    private String wordEN;
    private String wordTW;
    private String wordCN;
    private String wordJP;
    private String status;
    private String urlEN;
    private String urlTW;
    private String urlCN;
    private String urlJP;

    /**
     * Arguments run words first in EN, TW, CN, JP order, then status, then urls in the same order.
     * Since all are strings, swapping two of them compiles and silently swaps languages.
     */
    public DbEntry(String wordId, String wordEN, String wordTW, String wordCN, String wordJP,
                   String status, String urlEN, String urlTW, String urlCN, String urlJP) {
        this.wordId = wordId;
        this.wordEN = wordEN;
        this.wordTW = wordTW;
        this.wordCN = wordCN;
        this.wordJP = wordJP;
        this.status = status;
        this.urlEN = urlEN;
        this.urlTW = urlTW;
        this.urlCN = urlCN;
        this.urlJP = urlJP;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWordId() {
        return wordId;
    }

    public String getWordEN() {
        return wordEN;
    }

    public String getWordTW() {
        return wordTW;
    }

    public String getWordCN() {
        return wordCN;
    }

    public String getWordJP() {
        return wordJP;
    }

    public String getStatus() {
        return status;
    }

    public String getUrlEN() {
        return urlEN;
    }

    public String getUrlTW() {
        return urlTW;
    }

    public String getUrlCN() {
        return urlCN;
    }

    public String getUrlJP() {
        return urlJP;
    }
}
