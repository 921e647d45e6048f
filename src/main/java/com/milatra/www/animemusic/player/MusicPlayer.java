/*
 * Holds one study track; every field is fixed at construction except amount, which setAmount
 * replaces so the held track can follow the server's updated value.
 */
package com.milatra.www.animemusic.player;

/**
 * One study track from the server's UTDate (utid, webid, utamount, utstatus). amount is the
 * track's utamount, which the server updates as it is studied; studyFlag is its utstatus.
 */
public class MusicPlayer {

    private String utid;
    private String webId;
    /**
     * Kept as text; setAmount stores whatever it is given, with no parsing or check.
     */
    private String amount;
    private String studyFlag;

    public MusicPlayer(String utid, String webId, String amount, String studyFlag) {
        this.utid = utid;
        this.webId = webId;
        this.amount = amount;
        this.studyFlag = studyFlag;
    }

    public String getUtid() {
        return this.utid;
    }

    public String getWebId() {
        return this.webId;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStudyFlag() {
        return this.studyFlag;
    }

}
