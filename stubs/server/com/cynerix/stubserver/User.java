// Backend replacement (a stand-in for the real backend, which can't be had): one account and what
// belongs to it (ledger, notices, badges, clicks, wallet, scratchers, plays, claims).
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class User {
    public final int id;
    public final String cuid;
    public String auth, email, username, pwHash, refCode, paypal, photo, gender, vipChoice, gcPref, branchData, adjustData;
    public boolean registered, verified, profileDone, vip, deleted, canEmail = true, canPush = true, qualified;
    public int points, lifetime, offerEarned, earnedForInviter, level = 1, birthMonth = -1, birthYear = -1;
    public User inviter;
    public long invitedAt, playtimeNext;
    public List<String> tagPrefs = new ArrayList<>();
    public final List<Map<String, Object>> ledger = new ArrayList<>();
    public final List<Map<String, Object>> notices = new ArrayList<>();
    public final Map<String, Long> badges = new LinkedHashMap<>();
    public final Map<String, Integer> counts = new HashMap<>();
    public final Set<String> removedOffers = new HashSet<>();
    public final Set<String> quizzes = new HashSet<>();
    public final List<Click> clicks = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    public final Map<String, Play> plays = new HashMap<>();
    /** Daily quest: the UTC day it was unlocked, progress on that day, done flag, completed items. */
    public String questDay;
    public int questProgress;
    public boolean questDone;
    public final List<Map<String, Object>> questItems = new ArrayList<>();

    public User(int id, String cuid) {
        this.id = id;
        this.cuid = cuid;
    }

    public int count(String k) {
        return counts.getOrDefault(k, 0);
    }

    public String displayName() {
        return username != null ? username : "Guest" + id;
    }

    /** A click on an offer: the in-progress entry. */
    public static final class Click {
        public final int id;
        public final String offerId;
        public final long at;
        public final Set<String> achieved = new HashSet<>(), underReview = new HashSet<>();
        public final Set<Integer> ktLevels = new HashSet<>();
        public final List<Map<String, Object>> claims = new ArrayList<>();
        public String source, tagId;
        /** The advertising id the offer was clicked with (KarmaTime credits play on that device only). */
        public String gaid;
        public boolean removed, onDevice;
        public double ktMinutes;

        public Click(int id, String offerId, long at) {
            this.id = id;
            this.offerId = offerId;
            this.at = at;
        }
    }

    /** A redeemed gift card in the wallet. */
    public static final class Card {
        public final int id;
        public final Map<String, Object> gc;
        public final String code, pin;
        public final long issued, unlockAt;
        public boolean archived;

        public Card(int id, Map<String, Object> gc, String code, String pin, long issued, long unlockAt) {
            this.id = id;
            this.gc = gc;
            this.code = code;
            this.pin = pin;
            this.issued = issued;
            this.unlockAt = unlockAt;
        }
    }

    /** A scratcher ticket; the prize is drawn by the server once and kept. */
    public static final class Ticket {
        public final int id;
        public final String level;
        public final long expires;
        public Integer prize;
        public boolean revealed;

        public Ticket(int id, String level, long expires) {
            this.id = id;
            this.level = level;
            this.expires = expires;
        }
    }

    /** A karma play card: plays left and when the running or waiting phase ends. */
    public static final class Play {
        public final Map<String, Object> seed;
        public int left;
        public boolean running, archived;
        public long until;

        public Play(Map<String, Object> seed) {
            this.seed = seed;
            this.left = JsonMaps.integer(seed, "plays", 1);
        }
    }
}
