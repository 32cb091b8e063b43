// Backend replacement (a stand-in for the real backend, which can't be had): gift-card catalog,
// redemptions, PayPal e-mail and the wallet with its archive.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RewardApi implements StubServer.Module {
    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/app_all/giftcard_catalog_all", r -> {
            User u = r.user();
            List<Map<String, Object>> cards = new ArrayList<>();
            st.list("giftcards").forEach(gc -> cards.add(cardChoice(st, gc)));
            List<Map<String, Object>> sel = st.list("country_selectors");
            String def = countrySelect(st, r.string("locale_country"));
            Map<String, Object> m = st.text("catalog");
            m.putAll(JsonMaps.object("gc_choice_array", cards, "gc_country_selector_array", sel, "gc_default_country_select", def,
                    "rewards_info_url", st.cfgS("rewards_info_url"), "paypal_email", u.paypal));
            return m;
        });
        s.route("/app_all/giftcard_catalog_specifics", r -> {
            User u = r.user();
            List<Map<String, Object>> cards = new ArrayList<>();
            for (String id : r.need("giftcard_ids").split(",")) {
                cards.add(cardChoice(st, giftCard(st, id.trim())));
            }
            return JsonMaps.object("gc_choice_array", cards, "paypal_email", u.paypal);
        });
        StubServer.Handler redeem = r -> {
            User u = r.user();
            Map<String, Object> gc = giftCard(st, r.need("gc_str_id"));
            String id = JsonMaps.string(gc, "gc_str_id");
            boolean paypal = "PAYPAL".equals(JsonMaps.string(gc, "brand_type"));
            if (st.stock.get(id) == 0) {
                throw new ApiError(409, "This gift card is out of stock.");
            }
            if (paypal && u.paypal == null) {
                throw new ApiError(400, "Please enter your PayPal email first.");
            }
            int cost = issue(st, u, gc, u.paypal);
            st.event(u, "redeem", 1);
            Map<String, Object> m = st.text("redeemed", "card", JsonMaps.string(gc, "card_title"), "points", JsonMaps.pts(cost));
            m.put("redeem_points_str", "-" + JsonMaps.pts(cost));
            m.put("profile_reward_level_stat_data", OfferApi.rewardLevelStat(st, u));
            return m;
        };
        s.route("/app_all/redeem_giftcard", redeem);
        s.route("/*/redeem_giftcard", redeem);
        s.route("/app_all/set_paypal_email", r -> {
            User u = r.user();
            String email = r.need("paypal_email");
            if (!email.matches(AccountApi.EMAIL)) {
                throw new ApiError(400, "Please enter a valid PayPal email.");
            }
            u.paypal = email;
            return JsonMaps.object("paypal_email", email);
        });
        s.route("/app_all/wallet_card_all", r -> {
            User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = u.cards.size() - 1; i >= 0; i--) {
                if (!u.cards.get(i).archived) {
                    l.add(walletCard(st, u.cards.get(i)));
                }
            }
            return JsonMaps.object("gc_received_list", l);
        });
        s.route("/app_all/redeemed_card_specifics", r -> JsonMaps.object("gc_received_single", walletCard(st, card(r))));
        s.route("/app_all/archive_card", r -> {
            User.Card c = card(r);
            c.archived = true;
            return st.text("archived", "card", JsonMaps.string(c.gc, "card_title"));
        });
    }

    static Map<String, Object> giftCard(State st, String id) {
        Map<String, Object> gc = st.find("giftcards", "gc_str_id", id);
        if (gc == null) {
            throw new ApiError(404, "This gift card is not available.");
        }
        return gc;
    }

    /**
     * Pays a gift card with the user's points (a unit of its stock less) and puts it in the wallet: a
     * PayPal card is sent to paypalTo, any other gets a code and PIN. Returns its cost.
     */
    static int issue(State st, User u, Map<String, Object> gc, String paypalTo) {
        String id = JsonMaps.string(gc, "gc_str_id");
        boolean paypal = "PAYPAL".equals(JsonMaps.string(gc, "brand_type"));
        int cost = JsonMaps.integer(gc, "point_val", 0);
        st.debit(u, cost, "Redeemed " + JsonMaps.string(gc, "card_title"), JsonMaps.string(gc, "currency_denom_str"), JsonMaps.string(gc, "icon_url"));
        if (st.stock.get(id) > 0) {
            st.stock.merge(id, -1, Integer::sum);
        }
        long now = st.now();
        u.cards.add(new User.Card(st.newId(), gc, paypal ? paypalTo : st.hex(8).toUpperCase(), paypal ? null : String.valueOf(1000 + st.rnd.nextInt(9000)),
                now, now + JsonMaps.integer(gc, "lock_hours", st.cfg("card_lock_hours", 0)) * 3600000L));
        return cost;
    }

    /** The catalog's country selector that holds the country, or the configured default. */
    static String countrySelect(State st, String country) {
        return st.list("country_selectors").stream().filter(x -> JsonMaps.list(x, "countries_array").contains(country))
                .map(x -> JsonMaps.string(x, "selector_country_id")).findFirst().orElse(st.cfgS("default_country_select"));
    }

    static Map<String, Object> cardChoice(State st, Map<String, Object> gc) {
        Map<String, Object> m = JsonMaps.copy(gc, "stock", "lock_hours");
        m.put("in_stock", st.stock.get(JsonMaps.string(gc, "gc_str_id")) != 0);
        m.put("detail_points_str", JsonMaps.pts(JsonMaps.integer(gc, "point_val", 0)) + " points");
        return m;
    }

    static User.Card card(Req r) {
        String id = r.need("card_id");
        return r.user().cards.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Card not found."));
    }

    /**
     * A wallet card; its code and PIN stay hidden until it unlocks. detail_number_msg is the code's
     * line (a countdown format of hours, minutes, seconds while locked); a code can be copied.
     */
    static Map<String, Object> walletCard(State st, User.Card c) {
        long left = c.unlockAt - st.now();
        boolean locked = left > 0, paypal = "PAYPAL".equals(JsonMaps.string(c.gc, "brand_type"));
        return JsonMaps.object("card_id", String.valueOf(c.id), "brand_type", c.gc.get("brand_type"), "card_title", c.gc.get("card_title"),
                "is_locked", locked, "pin_val_str", locked ? null : c.pin, "card_code_value", locked ? null : c.code,
                "expire_msg", c.gc.get("validity_label"), "detail_number_msg", locked ? "Unlocks in %02d:%02d:%02d" : paypal ? "Sent to " + c.code : c.code,
                "click_type", locked || paypal ? null : "click_type_copy_paste",
                "issued_date_msg", "Issued " + JsonMaps.date(c.issued), "terms", c.gc.get("terms"), "validity_msg", c.gc.get("validity_label"),
                "validity_label", c.gc.get("validity_label"), "validity_geo", c.gc.get("validity_geo"),
                "ref_time_remaining_millisec", locked ? (int) Math.min(left, Integer.MAX_VALUE) : -1, "icon_url", c.gc.get("icon_url"),
                "bg_color_hex", c.gc.get("bg_color_hex"));
    }

    /** The profile gift-card choice a card belongs to: its brand and country. */
    static String preferenceId(Map<String, Object> gc) {
        return (JsonMaps.string(gc, "brand_type") + "_" + JsonMaps.string(gc, "country")).toLowerCase();
    }

    /** One profile gift-card choice per brand and country of the catalog. */
    static List<Map<String, Object>> preferenceChoices(State st) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (Map<String, Object> gc : st.list("giftcards")) {
            String id = preferenceId(gc);
            m.putIfAbsent(id, JsonMaps.object("giftcard_preference_choice_id", id, "title", gc.get("name"), "location_disp", gc.get("validity_geo"),
                    "icon_url", gc.get("icon_url"), "brand_type", gc.get("brand_type")));
        }
        return new ArrayList<>(m.values());
    }
}
