/*
 * Builds Branch short links for a registered user and caches them in static fields. Each
 * generateLink call asks Branch asynchronously for a link tagged with the username, the invitee
 * points and a campaign name. A callback for each link kind then stores the result as the invite,
 * featured or standard link. Until a request succeeds, and after one fails, the getters return
 * DEFAULT_LINK or the last stored link. The invite path can also pass the new link to a caller's
 * callback.
 */
package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.cynerix.app.model.UserData;
import com.cynerix.app.util.MyUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchLinkUtil {
    /**
     * Placeholder the getters return before any link has been created.
     */
    public static final String DEFAULT_LINK = "---";

    private static String standardLink = DEFAULT_LINK; //cache offers link for use in other parts of app
    private static String featuredLink = DEFAULT_LINK;
    private static String inviteLink = DEFAULT_LINK;

    public static String setFeaturedLink(String featuredLink) {
        BranchLinkUtil.featuredLink = featuredLink;
        return featuredLink;
    }

    public static String setStandardLink(String standardLink) {
        BranchLinkUtil.standardLink = standardLink;
        return standardLink;
    }

    public static String setInviteLink(String inviteLink) {
        BranchLinkUtil.inviteLink = inviteLink;
        return inviteLink;
    }

    public interface IBranchResponse
    {
        void onBranchSuccess(String shortUrl);
    }

    public interface IBranchInviteResponse
    {
        void onBranchInviteSuccess(String shortUrl);
    }

    private BranchLinkUtil() {}

    public static void initBranchLinksUrl(Activity activity) {
        // Nothing is requested for unregistered users, so the cached links keep their current
        // values.
        if (MyUtil.checkUserIsRegistered(activity))
        {
            // Generate invite
            generateInviteLink(activity, null);

            // Generate featured offers
            generateLink(new FeaturedOffersLinkCallback(), "featured_offers", activity);

            // Generate reg (normal) offers
            generateLink(new RegOffersLinkCallback(), "reg_offers", activity);
        }
    }

    public static void initBranchLinksUrlInvite(IBranchInviteResponse callback, Activity activity) {
        if (MyUtil.checkUserIsRegistered(activity))
        {
            // Generate invite
            generateInviteLink(activity, callback);
        }
    }

    /**
     * Reads the username and invitee points from the stored user data, so it relies on a user
     * record with a profile; both callers reach it only after MyUtil.checkUserIsRegistered passes.
     */
    static private void generateLink(IBranchResponse callback, String campaginName, Activity activity) {
        UserData tUserData = MyUtil.getUserInfoAll(activity);
        String username = tUserData.getUserInfo().getProfile().getUsername();
        int points = MyUtil.determineInviteePoints(tUserData);

        // All three links share the identifier "invite/" plus the username and differ only in the
        // utm_campaign value, for example "featured_offers" against "reg_offers".
        ShareLinkParams params = new ShareLinkParams(
                new BranchUniversalObject()
                        // The identifier is what Branch will use to de-dupe the content across many different Universal Objects
                        .setCanonicalIdentifier("invite/" + username)
                        .addContentMetadata(BranchConst.SEND_REFERRER_CODE_NAME, username)
                        .addContentMetadata(BranchConst.SEND_REFERRER_CODE_POINTS, Integer.toString(points))
                        .addContentMetadata(BranchConst.SEND_UTM_CAMPAIGN, campaginName)
                        .addContentMetadata(BranchConst.SEND_UTM_MEDIUM, "none")
                        .addContentMetadata(BranchConst.SEND_UTM_SOURCE, "cyneRix"),

                new LinkProperties()
                        .setFeature("sharing")
                        .setChannel("cyneRix")
        );

        // The request is asynchronous and the link arrives later through BranchShortUrlCallback,
        // so the getters may still return the old value right after this call.
        params.universalObject.generateShortUrl(activity, params.linkProperties,
                new BranchShortUrlCallback(callback));
    }

    public static String getLinkFeatured() {
        return featuredLink;
    }

    public static String getLinkStandard() {
        return standardLink;
    }

    public static String getLinkInvite() {
        return inviteLink;
    }

    private static void generateInviteLink(Activity activity, IBranchInviteResponse callback) {
        // A null callback is allowed here; InviteLinkCallback then only caches the link.
        generateLink(new InviteLinkCallback(callback), "invite", activity);
    }

    /**
     * Pairs the content object and the link properties for one link request.
     */
    static final class ShareLinkParams {
        public final BranchUniversalObject universalObject;
        public final LinkProperties linkProperties;

        public ShareLinkParams(final BranchUniversalObject universalObject, final LinkProperties linkProperties) {
            this.universalObject = universalObject;
            this.linkProperties = linkProperties;
        }
    }

    /**
     * Hands a created short link on; a failed one is only logged.
     */
    private static class BranchShortUrlCallback implements Branch.BranchLinkCreateListener {
        private final IBranchResponse callback;

        BranchShortUrlCallback(IBranchResponse callback) {
            this.callback = callback;
        }

        @Override
        public void onLinkCreate(String url, BranchError error) {
            // A link counts only when Branch reports no error and a non-null URL; otherwise the
            // cache keeps its previous value.
            if (error == null && url != null) {
                callback.onBranchSuccess(url);
            } else {
                Log.d("branchkarma", "link not created: " + error);
            }
        }
    }

    private static class FeaturedOffersLinkCallback implements IBranchResponse {
        @Override
        public void onBranchSuccess(String shortUrl) {
            setFeaturedLink(shortUrl);
        }
    }

    private static class RegOffersLinkCallback implements IBranchResponse {
        @Override
        public void onBranchSuccess(String shortUrl) {
            setStandardLink(shortUrl);
        }
    }

    /**
     * Caches the invite link first, then passes the same URL to the caller's callback if there is
     * one.
     */
    private static class InviteLinkCallback implements IBranchResponse {
        private final IBranchInviteResponse callback;

        InviteLinkCallback(IBranchInviteResponse callback) {
            this.callback = callback;
        }

        @Override
        public void onBranchSuccess(String shortUrl) {
            setInviteLink(shortUrl);
            if (callback != null) {
                callback.onBranchInviteSuccess(shortUrl);
            }
        }
    }
}
