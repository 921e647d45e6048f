/*
 * Stand-in for the app's server (see StandInServer): one member's state as that server keeps it,
 * known by the maid the app sends. Seeded from seed.json and changed only by the Post and Send
 * endpoints (or by a test through these fields).
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    public final String maid;
    /** The member's own invite code; the app also sends it as "wsid". */
    public String wsid;
    public String email;
    /** The invite code this member entered (SendMemberCardVoucher_v1), "" while none. */
    public String voucher = "";
    /** The saved tabs as {msort, menuid}; null until the member saves a menu. */
    public List<String[]> menu;
    public final List<Card> cards = new ArrayList<>();
    /** Study list by utid. */
    public final Map<String, Train> trains = new LinkedHashMap<>();
    /** Game stages cleared (PostLargeAppGameStageFettle_v1), by ugsid. */
    public final Set<String> stagesDone = new HashSet<>();
    /** Each stage's channel order after resets (GetLargeAppGameStageChannelReset_v1), by ugsid. */
    public final Map<String, List<String>> stageOrder = new HashMap<>();
    /** "" while the member must choose between keeping and resetting game progress. */
    public String inherit = "history";
    /** Product ids bought; gdata's CardBuy reads it. */
    public final Set<String> purchases = new HashSet<>();
    /** serialids of devices signed out of this account; GetDeviceSignOut_v1 answers renew "0" to them. */
    public final Set<String> signedOutDevices = new HashSet<>();
    /** Devices signed in to this account as {serialid, pattern, token}, at most StandInServer.DEVICES. */
    public final List<String[]> devices = new ArrayList<>();
    public int verifyMails;

    public User(String maid, String wsid, String email) {
        this.maid = maid;
        this.wsid = wsid;
        this.email = email;
    }

    public Card card(String cid) {
        for (Card card : cards) {
            if (card.cid.equals(cid)) return card;
        }
        return null;
    }

    public Train trainOf(String webid) {
        for (Train train : trains.values()) {
            if (train.webid.equals(webid)) return train;
        }
        return null;
    }

    /** A bought card: capacity in tubes, last day, the channels on it, the tubes switched off. */
    public static class Card {
        public final String cid, pid;
        public String name;
        public final int capacity;
        public LocalDate end;
        public final List<String> webids = new ArrayList<>();
        public final Set<String> hiddenTubes = new HashSet<>();

        public Card(String cid, String pid, String name, int capacity, LocalDate end) {
            this.cid = cid;
            this.pid = pid;
            this.name = name;
            this.capacity = capacity;
            this.end = end;
        }
    }

    /** One channel on the study list: "T1" while studying, "T2" once finished. */
    public static class Train {
        public final String utid, webid;
        public String collectid = "T1";
        public int amount = 1;
        /** Progress by stid: watched, the round it was last played in, second to resume at. */
        public final Map<String, Tube> tubes = new HashMap<>();

        public Train(String utid, String webid) {
            this.utid = utid;
            this.webid = webid;
        }
    }

    public static class Tube {
        public boolean watched;
        public int round;
        public String sec = "0";
    }
}
