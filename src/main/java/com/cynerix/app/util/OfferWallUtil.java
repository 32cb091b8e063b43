/*
 * Builds and binds the offer wall's rows, menus and dialogs, and prepares offer lists for display.
 * initOfferView fills a row layout and attaches a three-dot listener that, when tapped, shows the
 * two-item menu from createOfferMenuAdapter. In that menu, share launches a chooser for the intent
 * from initShareStandard and remove opens initRemoveDialog, whose OK hands the offer and dialog to
 * the caller's IRemoveResponse, which can then call tryRemoveEntryFromUI.
 * showOfferSelectPopupRegular shows a detail dialog and reports install taps through
 * IOfferWallResponse. The list filters wrap offers in HomeEntry objects, mark installed packages
 * on the shared OfferData objects, and drop entries whose package passes isKarmaPackage while
 * isKarmaUtm holds.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefBool;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.ImageItem;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.ImageUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import roboguice.util.Ln;

/**
 * Holds only static helpers plus small listener and view-holder classes, and the private
 * constructor blocks instances.
 */
public class OfferWallUtil {

    private OfferWallUtil() {

    }
    /**
     * Builds the share intent once, with the link from BranchLinkUtil.getLinkStandard, when the
     * row is bound rather than when the button is tapped, so a tap shares the texts formatted at
     * bind time.
     */
    public static View.OnClickListener initTripleDotButtonStandard(OfferData offerData, IRemoveResponse removeResponse, Context context) {
        Intent shareIntent = initShareStandard(offerData, BranchLinkUtil.getLinkStandard(), context);
        return new TripleDotClickListener(context, offerData, shareIntent, removeResponse);
    }

    /**
     * Registered users get a message with the offer title, base points, their username, the
     * invitee points from MyUtil.determineInviteePoints and linkStr. Anyone else gets a shorter
     * message with only title and points, so linkStr goes unused for them. The subject always
     * carries points and title, e.g. basePointsInt 150 enters both format strings as "150".
     */
    public static Intent initShareStandard(OfferData offerData, String linkStr, Context context) {
        String offerTitle = offerData.getTitle();
        String pointsStr = Integer.toString(offerData.basePointsInt);
        String subject = context.getString(R.string.offer_share_subject, pointsStr, offerTitle);
        UserData userData = MyUtil.getUserInfoAll(context);

        String shareText;
        if (MyUtil.checkUserIsRegistered(context)) {
            String userReferralStr = Integer.toString(MyUtil.determineInviteePoints(userData));
            shareText = context.getString(R.string.offer_share_msg, offerTitle, pointsStr, userData.getUserInfo().getProfile().getUsername(), userReferralStr, linkStr);
        }
        else {
            shareText = context.getString(R.string.offer_share_msg_anon, offerTitle, pointsStr);
        }
            // ACTION_SEND with type text/plain lets any app that accepts shared text receive the
            // subject and body.
            Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    /**
     * Returns the confirmation dialog unshown, so the caller must call show(). OK passes the offer
     * and this dialog to removeResponse.onRemove, while Cancel cancels the dialog, so onRemove is
     * not called on that path.
     */
    public static Dialog initRemoveDialog(IRemoveResponse removeResponse, OfferData offerData, Context context) {
        String mainText = context.getString(R.string.offer_confirm_remove_offer);

        TextView textEntry = new TextView(context);
        textEntry.setTextColor(context.getResources().getColor(R.color.text_black_primary));
        // Html.fromHtml renders any markup in the string resource instead of showing it as tags.
        textEntry.setText(Html.fromHtml(mainText));
        textEntry.setGravity(Gravity.CENTER_HORIZONTAL);
        int paddingPixAll = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        textEntry.setPadding(paddingPixAll, paddingPixAll, paddingPixAll, paddingPixAll);

        return new AlertDialog.Builder(context)
                .setView(textEntry)
                .setPositiveButton(context.getString(R.string.button_ok), new ConfirmRemoveListener(removeResponse, offerData))
                .setNegativeButton(context.getString(R.string.button_cancel), new CancelDialogListener())
                .create();
    }

    /**
     * Removes the row whose content holder is tagged with this exact OfferData instance. The match
     * is by reference, so an equal but separate object is not removed. Every child of offersList
     * must be a RelativeLayout that contains a RelativeLayout with contentHolderId, or the cast or
     * the getTag call throws.
     */
    public static void tryRemoveEntryFromUI(int contentHolderId, LinearLayout offersList, OfferData thisOfferData) {
        for (int i = 0; i < offersList.getChildCount(); i++) {
            RelativeLayout parentHolder = (RelativeLayout)offersList.getChildAt(i);
            RelativeLayout contentHolder = (RelativeLayout)parentHolder.findViewById(contentHolderId);

            Object tag = contentHolder.getTag();
            if (tag != null && tag instanceof OfferData) {
                OfferData offerData = (OfferData)tag;
                if (offerData != null && offerData == thisOfferData) {
                    offersList.removeView(parentHolder);
                }
            }
        }
    }

    /**
     * Shows the offer detail dialog at once. The points line joins plusPointsStr, a space and the
     * localized points word, so "+50" reads "+50" followed by that word.
     */
    public static void showOfferSelectPopupRegular(final OfferData selectedOffer, final IOfferWallResponse offerWall, final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertView = inflater.inflate(R.layout.dialog_offer, null);

        //Create dialog
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        //Set values
        ImageView imageView = (ImageView)alertView.findViewById(R.id.offer_dialog_img);
        ImageUtil.displayImageWhiteIcon(selectedOffer.getThumb(), imageView, context);

        ((TextView)alertView.findViewById(R.id.offer_dialog_title)).setText(selectedOffer.getTitle());
        ((TextView)alertView.findViewById(R.id.offer_dialog_points)).setText(selectedOffer.plusPointsStr + " " + context.getString(R.string.general_karma_points));
        ((TextView)alertView.findViewById(R.id.offer_dialog_requirements)).setText(selectedOffer.getDesc());

        //Initialize buttons
        ImageButton cancelButton = (ImageButton)alertView.findViewById(R.id.offer_dialog_cancel_btn);
        // The dialog is created before the buttons are wired so that both listeners can hold it
        // and dismiss it.
        cancelButton.setOnClickListener(new DismissDialogListener(dialog));

        Button installButton = (Button)alertView.findViewById(R.id.offer_dialog_install_btn);
        // Install dismisses this dialog first and then calls offerWall.onClick. The selected offer
        // is not passed, so the callback must already know which offer it is.
        installButton.setOnClickListener(new InstallClickListener(dialog, offerWall));

        // The content view goes onto the already created dialog and must be set before show().
        dialog.setView(alertView);
        dialog.show();
    }

    /**
     * Opens the offer link with ACTION_VIEW and lets the system pick a handler. Any exception, for
     * example no activity able to handle the URI, is logged with the link and answered with a
     * bad-request toast instead of propagating.
     */
    public static void directUserToOfferDownloadPage(final OfferData offerData, Context context) {
        try {
            Intent offerClick = new Intent(Intent.ACTION_VIEW);
            offerClick.setData(Uri.parse(offerData.getLink()));
            context.startActivity(offerClick);
        }
        catch (Exception ex) {
            CrashUtil.logAppend("OfferWallUtil6: " + offerData.getLink(), ex);
            MyUtil.showContextToast(context.getString(R.string.ERROR_http_bad_request), context);
        }
    }

    /**
     * Formats "+", the value, a space and the short points word, so 25 gives "+25" plus that word.
     * A null value shows "+??" in place of the number.
     */
    public static String initPointsPlay(Long pointValue, Activity context) {
        String pointsWord = context.getString(R.string.general_points_short);
        String result;
        if (pointValue != null) {
            result = "+" + pointValue.toString() + " " + pointsWord;
        }
        else {
            result = "+?? " + pointsWord;
        }
        return result;
    }

    /**
     * Scales an integer price string by rewardMultiplier and rounds to the nearest whole number:
     * "100" with 1.25 gives "125", and "3" with 1.5 gives 4.5, which rounds to "5". A price that
     * does not parse as an int, including "2.5" or null, is logged and counts as 0, giving "0".
     */
    public static String initPointsToDisplayWithReward(float rewardMultiplier, String price) {
        int priceInt = 0;
        try {
            priceInt = Integer.parseInt(price);
        }
        catch (Exception ex) {
            CrashUtil.log(ex);
        }

        return Integer.toString(Math.round(priceInt*rewardMultiplier));
    }

    /**
     * Null, empty or zero prices show the free label, and "0.00" counts as zero because it is
     * compared as a float. Any other price is shown as given with a dollar sign, e.g. "1.99"
     * becomes "$1.99". A non-empty price must parse as a float, because that parse is not guarded
     * here.
     */
    public static String determinePriceStr(OfferData offerData, Context context) {
        String priceStr;
        if (offerData.getPrice() == null || offerData.getPrice().isEmpty() || Float.parseFloat(offerData.getPrice()) == 0) {
            priceStr = context.getString(R.string.offer_app_price_free);
        }
        else {
            String priceStrNonZero = offerData.getPrice();
            priceStr = "$" + priceStrNonZero;
        }
        return priceStr;
    }


    /**
     * Returns a new list holding every input entry except offers whose package isKarmaPackage
     * accepts while isKarmaUtm is true. Entries without an offer pass through. Installed offers
     * stay in the list and are marked on the same OfferData object, so the mark is also visible
     * through the input list. Because && short-circuits, isKarmaUtm is evaluated only for matching
     * packages.
     */
    public static ArrayList<HomeEntry> filterOutInstalledOffers1(ArrayList<HomeEntry> offersDataArray, Context context) {
        ArrayList<HomeEntry> newList = new ArrayList<HomeEntry>();
        PackageManager pm = context.getPackageManager();

        for (int i = 0; i < offersDataArray.size(); i++) {
            HomeEntry homeEntry = offersDataArray.get(i);
            OfferData offerEntry = homeEntry.getOfferEntry();

            if (offerEntry == null)
                newList.add(homeEntry);
            else {
                if (isKarmaPackage(offerEntry.getPackageName()) && isKarmaUtm(context)) {
                    //Leave the app's own package out of the list
                    Log.d("offerwallutil", "iskarmautm.");
                }
                else if (MyUtil.foundPackageExistsOnDevice2(offerEntry.getPackageName(), pm)) {
                    //Keep installed ones, but mark them as installed
                    newList.add(homeEntry);
                    offerEntry.setIsInstalledOnDevice();
                }
                else
                    newList.add(homeEntry);
            }
        }

        return newList;
    }

    /**
     * Applies the same filter to plain offer lists: it wraps each offer in a HomeEntry, filters,
     * and then unwraps, dropping any entry whose offer comes back null.
     */
    public static ArrayList<OfferData> filterOutInstalledOffers2(ArrayList<OfferData> offersDataArray, Context context) {
        ArrayList<HomeEntry> homeList = convertOffersListToHomeList(offersDataArray);
        homeList = filterOutInstalledOffers1(homeList, context);

        return convertHomeListToOffersList(homeList);
    }

    /**
     * Wraps each offer, in order, in its own new HomeEntry, and drops no entries.
     */
    public static ArrayList<HomeEntry> convertOffersListToHomeList(ArrayList<OfferData> offersList) {
        ArrayList<HomeEntry> homeList = new ArrayList<HomeEntry>();
        for (int i = 0; i < offersList.size(); i++) {
            OfferData offerEntry = offersList.get(i);
            HomeEntry homeEntry = new HomeEntry(offerEntry);
            homeList.add(homeEntry);
        }

        return homeList;
    }

    /**
     * Unwraps in order and skips entries whose getOfferEntry is null, so the result can be shorter
     * than homeList.
     */
    public static ArrayList<OfferData> convertHomeListToOffersList(ArrayList<HomeEntry> homeList) {
        ArrayList<OfferData> offersList = new ArrayList<OfferData>();
        for (int i = 0; i < homeList.size(); i++) {
            HomeEntry entry = homeList.get(i);
            OfferData offerData = entry.getOfferEntry();
            if (offerData != null)
                offersList.add(offerData);
        }
        return offersList;
    }

    /**
     * True when the ISKARMA_UTM preference flag is set or MyUtil.containsKarma accepts the user's
     * UTM campaign. Any exception while reading user data leaves the campaign check false, so the
     * flag alone decides.
     */
    private static boolean isKarmaUtm(Context context) {
        boolean utmFlagSet = SharedPrefBool.getBooleanFlag(SharedPrefBool.BoolKey.ISKARMA_UTM, context);
        boolean campaignHasKarma = false;
        try {
            UserData userData = MyUtil.getUserInfoAll(context);
            campaignHasKarma = MyUtil.containsKarma(userData.getUserInfo().getUTMCampaign());
        }
        catch (Exception ex) {}
        return utmFlagSet || campaignHasKarma;
    }

    /**
     * True only for two hard-coded package names. A null packageName throws inside the try and
     * yields false.
     */
    private static boolean isKarmaPackage(String packageName) {
        boolean result = false;
        try {
            if (packageName.equals("com.appkarma.app") || packageName.equals("com.cynerix.app"))
                result = true;
        }
        catch (Exception ex) {}

        return result;
    }

    /**
     * Binds one offer into a row layout. Each optional view is set to visible or gone on every
     * call, so a layout bound earlier keeps no visibility from its previous offer. The title,
     * description, image, menu, rank, points, strike-through points, price, installed label and
     * debug text views must exist in the layout. Only the featured points view and the
     * duplicate-offer debug image may be missing.
     */
    public static void initOfferView(RelativeLayout offerEntryLayout, OfferData offerEntryData, IRemoveResponse removeResponse, Context context) {
        offerEntryLayout.setVisibility(View.VISIBLE);
        View.OnClickListener tripleDotClickListener = OfferWallUtil.initTripleDotButtonStandard(offerEntryData, removeResponse, context);

        //Set title
        String titleUnescapedStr = StringEscapeUtils.unescapeXml(offerEntryData.getTitle());
        // The title is XML-unescaped first, so an entity such as &amp; shows as &.
        TextView title = (TextView)offerEntryLayout.findViewById(R.id.offer_item_title);
        title.setText(titleUnescapedStr);

        //Set description
        TextView desc = (TextView)offerEntryLayout.findViewById(R.id.offer_item_desc);
        desc.setText(offerEntryData.getDesc());

        ImageView imgView = (ImageView)offerEntryLayout.findViewById(R.id.offer_item_img);
        // Image loading errors are only logged, so a bad thumbnail still leaves the rest of the
        // row bound.
        try {
            if (offerEntryData.getThumb() != null)
                ImageUtil.displayImageWhiteIcon(offerEntryData.getThumb(), imgView, context);
        } catch (Exception e) {
            Ln.d("Exception: " + e.getMessage());
        }

        //tripledot button
        ImageButton tripleDotBtn = (ImageButton)offerEntryLayout.findViewById(R.id.offer_item_menu);
        tripleDotBtn.setVisibility(View.VISIBLE);
        // The listener built at the top carries this offer's share intent and remove callback.
        tripleDotBtn.setOnClickListener(tripleDotClickListener);

        //Set background
        offerEntryLayout.setBackgroundResource(R.drawable.selector_item_offer_background);

        //Rank
        TextView rankLabel = (TextView)offerEntryLayout.findViewById(R.id.offer_item_rank_label);
        TextView rankValue = (TextView)offerEntryLayout.findViewById(R.id.offer_item_rank_value);
        if (offerEntryData.rankValueStr != null) {
            rankLabel.setVisibility(View.VISIBLE);
            rankValue.setVisibility(View.VISIBLE);
            rankValue.setText(offerEntryData.rankValueStr);
        }
        else {
            //Default: hide
            rankLabel.setVisibility(View.GONE);
            rankValue.setVisibility(View.GONE);
        }

        //Set points
        TextView pointsTextView = (TextView)offerEntryLayout.findViewById(R.id.offer_item_points_regular);
        TextView pointsTextViewStrikeThrough = (TextView)offerEntryLayout.findViewById(R.id.offer_item_points_strikethrough_regular);

        TextView pointsTextViewFeatured = (TextView) offerEntryLayout.findViewById(R.id.offer_item_points_featured);

        // Featured points are hidden on regular rows, and the null check allows layouts that lack
        // that view.
        if (pointsTextViewFeatured != null)
            pointsTextViewFeatured.setVisibility(View.GONE);

        if (offerEntryData.plusPointsStr != null) {
            pointsTextView.setVisibility(View.VISIBLE);
            pointsTextView.setText(offerEntryData.plusPointsStr);
        }
        else {
            //Default: hide
            pointsTextView.setVisibility(View.GONE);
        }

        if (offerEntryData.strikeThroughPointsStr != null) {
            pointsTextViewStrikeThrough.setVisibility(View.VISIBLE);
            pointsTextViewStrikeThrough.setText(offerEntryData.strikeThroughPointsStr);
            // OR-ing the flag adds the strike-through while keeping the view's other paint flags.
            pointsTextViewStrikeThrough.setPaintFlags(pointsTextViewStrikeThrough.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            pointsTextViewStrikeThrough.setVisibility(View.GONE);
        }

        TextView priceTextView = (TextView)offerEntryLayout.findViewById(R.id.offer_item_price);
        priceTextView.setVisibility(View.VISIBLE);
        priceTextView.setText(OfferWallUtil.determinePriceStr(offerEntryData, context));

        TextView isInstalledTextView = (TextView) offerEntryLayout.findViewById(R.id.offer_item_is_installed);
        if (offerEntryData.getIsInstalledOnDevice())
            isInstalledTextView.setVisibility(View.VISIBLE);
        else
            isInstalledTextView.setVisibility(View.GONE);

        //Also clear debug views
        ImageView duplicateAdView = (ImageView)offerEntryLayout.findViewById(R.id.offer_item_debug_duplicate_offer);
        // This debug image may be absent from the layout, hence the null check. The debug text
        // view below is assumed to be present.
        if (duplicateAdView != null)
            duplicateAdView.setVisibility(View.GONE);
        TextView debugStrView = (TextView)offerEntryLayout.findViewById(R.id.offer_item_debug_str);
        debugStrView.setVisibility(View.GONE);
    }

    /**
     * Item order is a contract: TripleDotClickListener treats position 0 as share and any other
     * position as remove, so reordering or adding items changes what a tap does.
     */
    public static ListAdapter createOfferMenuAdapter(Context context) {
        ImageItem[] menuItems = new ImageItem[] {
                new ImageItem(context.getString(R.string.offer_menu_share), R.drawable.icon_share_black),
                new ImageItem(context.getString(R.string.offer_menu_remove_offer), R.drawable.icon_remove_offer)
        };

        return new ImageListAdapter(context, R.layout.item_image_list, R.id.item_content, menuItems);
    }

    /**
     * Called with the offer and the confirmation dialog once OK is pressed. The implementer
     * performs the removal, for example through tryRemoveEntryFromUI.
     */
    public interface IRemoveResponse {
        void onRemove(OfferData offerData, DialogInterface dialog);
    }

    /**
     * Called after the install dialog has been dismissed, and it receives no offer data.
     */
    public interface IOfferWallResponse {
        void onClick();
    }

    /**
     * Looks up the empty-state views once from topView. The try-again button is searched for
     * inside noNetworkContainer, so that container must exist in the layout or the constructor
     * throws.
     */
    public static class EmptyEntryContainer {
        public RelativeLayout topView;
        public TextView title;
        public RelativeLayout noNetworkContainer;
        public Button tryAgainBtn;
        public ImageView dummyPaddingBottom;

        public EmptyEntryContainer(RelativeLayout topView) {
            this.topView = topView;
            this.title = (TextView)topView.findViewById(R.id.emptyentry_title);
            this.noNetworkContainer = (RelativeLayout)topView.findViewById(R.id.emptyentry_no_network_offer);
            this.tryAgainBtn = (Button)noNetworkContainer.findViewById(R.id.no_offers_try_again_btn);

            this.dummyPaddingBottom = (ImageView)topView.findViewById(R.id.emptyentry_padding_bottom);
        }
    }

    /**
     * Holds a footer row and the title view found in it.
     */
    public static class FooterContainer {
        public RelativeLayout topView;
        public TextView title;
        public FooterContainer(RelativeLayout topView) {
            this.topView = topView;
            this.title = (TextView)topView.findViewById(R.id.footer_title);
        }
    }

    /**
     * Holds a category header row and the title view found in it.
     */
    public static class CategoryContainer {
        public RelativeLayout topView;
        public TextView title;
        public CategoryContainer(RelativeLayout topView) {
            this.topView = topView;
            this.title = (TextView)topView.findViewById(R.id.category_title);
        }
    }

    /**
     * Opens the offer's menu: share sends the share intent built for the row, remove asks first.
     */
    private static class TripleDotClickListener implements View.OnClickListener {
        private final Context context;
        private final OfferData offerData;
        private final Intent shareIntent;
        private final IRemoveResponse removeResponse;

        TripleDotClickListener(Context context, OfferData offerData, Intent shareIntent, IRemoveResponse removeResponse) {
            this.context = context;
            this.offerData = offerData;
            this.shareIntent = shareIntent;
            this.removeResponse = removeResponse;
        }

        @Override
        public void onClick(View v) {
            // Dismisses the menu before acting. Position 0 then opens a chooser for the prepared
            // share intent, and any other position builds and shows the remove confirmation.
            AlertDialog menu = new AlertDialog.Builder(context)
                    .setAdapter(createOfferMenuAdapter(context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.offer_menu_share)));
                            } else {
                                initRemoveDialog(removeResponse, offerData, context).show();
                            }
                        }
                    })
                    .create();
            menu.show();
        }
    }

    /**
     * Each row shows its item's text and icon.
     */
    private static class ImageListAdapter extends ArrayAdapter<ImageItem> {
        private final ImageItem[] items;

        ImageListAdapter(Context context, int layoutId, int textViewId, ImageItem[] items) {
            super(context, layoutId, textViewId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView or inflates the item layout. The text is then set
            // from the item's text field, since the base class would show toString(), and the icon
            // is set from its drawable id.
            View view = super.getView(position, convertView, parent);
            ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(items[position].icon);
            ((TextView) view.findViewById(R.id.item_content)).setText(items[position].text);
            return view;
        }
    }

    private static class CancelDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel() rather than dismiss() also runs any cancel listener on the dialog, and
            // onRemove is never reached from here.
            dialog.cancel();
        }
    }

    private static class ConfirmRemoveListener implements DialogInterface.OnClickListener {
        private final IRemoveResponse removeResponse;
        private final OfferData offerData;

        ConfirmRemoveListener(IRemoveResponse removeResponse, OfferData offerData) {
            this.removeResponse = removeResponse;
            this.offerData = offerData;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only forwards the call, so the removal itself happens in the caller's onRemove.
            removeResponse.onRemove(offerData, dialog);
        }
    }

    private static class DismissDialogListener implements View.OnClickListener {
        private final AlertDialog dialog;

        DismissDialogListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static class InstallClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final IOfferWallResponse offerWall;

        InstallClickListener(AlertDialog dialog, IOfferWallResponse offerWall) {
            this.dialog = dialog;
            this.offerWall = offerWall;
        }

        @Override
        public void onClick(View v) {
            // Dismisses before calling back, so the dialog is gone even if onClick opens another
            // screen.
            dialog.dismiss();
            offerWall.onClick();
        }
    }
}
