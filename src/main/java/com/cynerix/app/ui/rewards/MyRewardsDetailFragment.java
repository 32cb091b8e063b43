/*
 * Shows one received gift card in detail and lets the user archive it. onCreateView reads the card
 * from the fragment arguments, binds its static text and recolors the header. onResume fills the
 * card-number, PIN, expiry and access/event rows and syncs the archive menu item with the card's
 * locked flag. Choosing archive on an unlocked card opens a confirmation dialog whose OK button
 * starts a GiftCardArchiveRequest. That request's callback shows progress, reveals the overlay on
 * success and hands the card to the static IArhiveSuccessResponse so another screen can drop it
 * from its list. The nested static listeners keep only a fragment reference and reach its private
 * state through the static accessors.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.GiftCardArchiveRequest;
import com.cynerix.app.model.GiftCardReceivedData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.util.ServiceUtil;
import com.belrolio.util.ClipBoardUtil;

public class MyRewardsDetailFragment extends Fragment {
    /**
     * Read once from the "card" argument in onCreateView. setCard can replace it, but nothing is
     * redrawn until updateCardViews runs again.
     */
    private GiftCardReceivedData card;
    private TextView cardNumberView;
    private TextView pinView;
    private TextView expireView;
    private TextView accessNumberView;
    private TextView eventNumberView;
    private ImageView lockImage;
    private TextView overlayView;
    /**
     * Captured in onCreateOptionsMenu and null before that, which is why updateArchiveMenuItem
     * skips its work when the menu is null.
     */
    private Menu menu;

    private GiftCardArchiveRequest archiveRequest;
    private ProgressDialog progressDialog;


    // Receives the updated card after an archive is successfully performed.
    public interface IArhiveSuccessResponse {
        void onUpdateGcReceivedList(GiftCardReceivedData card);
    }
    /**
     * Static, so one listener is shared by every instance and the last setArchiveResponse call
     * wins. While it is null, a successful archive updates only this screen.
     */
    private static IArhiveSuccessResponse archiveResponse;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.giftcard_myrewards_detail_fragment, container, false);

        // Precondition: the arguments must hold a GiftCardReceivedData under "card". The clickType
        // read below dereferences it without a null check.
        card = (GiftCardReceivedData) getArguments().getSerializable("card");

        // Cached views
        lockImage = (ImageView) fragmentView.findViewById(R.id.card_holder_detail_lock_img);
        overlayView = (TextView) fragmentView.findViewById(R.id.card_detail_overlay);

        RelativeLayout cardNumberContainer = (RelativeLayout) fragmentView.findViewById(R.id.card_holder_detail_number_container);
        cardNumberView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_number);
        pinView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_tv_pin);
        accessNumberView = (TextView) fragmentView.findViewById(R.id.my_rewards_detail_access_number);
        eventNumberView= (TextView) fragmentView.findViewById(R.id.my_rewards_detail_event_number);

        // The number row is always shown. Whether it reacts to taps depends only on the card's
        // clickType.
        cardNumberContainer.setVisibility(View.VISIBLE);
        {
            String clickType = card.clickType ;
            // A null clickType leaves the row inert. Any non-null value makes it clickable, though
            // OpenClickTypeListener acts only on its two known values.
            if (clickType == null) {
                cardNumberContainer.setClickable(false);
            } else {
                cardNumberContainer.setClickable(true);
                cardNumberContainer.setOnClickListener(new OpenClickTypeListener(this, clickType));
            }
        }
        // Both rows stay hidden until updateCardViews, run from onResume, shows them when the card
        // carries both messages.
        accessNumberView.setVisibility(View.GONE);
        eventNumberView.setVisibility(View.GONE);


        // Initialize GiftCard-specific archive request data
        archiveRequest = new GiftCardArchiveRequest() ;

        // Notify api that we are handling menu items in this fragment
        setHasOptionsMenu(true);

        // Shared with ArchiveResponseCallback through getProgressDialog. The callback shows the
        // dialog when the request starts and hides it when the request finishes.
        progressDialog = ViewUtil.initProgressDialog (getActivity());


        // ================================================
        // Initialize content and event handlers
        // ================================================

        // Validity message
        TextView validityView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_tv_validity);
        validityView.setText(card.validityMsg);

        // Terms content
        TextView faqView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_tv_term_body);
        faqView.setText(Html.fromHtml(card.terms));

        TextView titleTextView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_card_name);
        titleTextView.setText(card.cardTitle);

        expireView = (TextView) fragmentView.findViewById(R.id.card_holder_detail_tv_exp_date);
        ImageView detailLogo = (ImageView) fragmentView.findViewById(R.id.iv_holder_detail_card_img);
        // The card's icon URL is passed together with the default gift card logo resource.
        ImageUtil.displayImageCustom(card.iconUrl, detailLogo, R.drawable.logo_giftcard_default, getActivity());

        // Top container background color
        RelativeLayout topContainer = (RelativeLayout) fragmentView.findViewById(R.id.card_holder_detail_top_container);

        // Generic background, so update its fill color to the card's color
        topContainer.setBackgroundResource(R.drawable.my_rewards_genericcolor_bg);
        // The drawable's type decides how the card color is applied. Only shape, gradient and
        // plain color drawables are recolored; any other type keeps the resource's own fill.
        Drawable bg = topContainer.getBackground();
        if (bg instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) bg).getPaint();
            // bgColorHex is used as a packed ARGB int, for example 0xFF2196F3 for opaque blue, not
            // as a hex string.
            paint.setColor(card.bgColorHex);
        } else if (bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bg;
            gd.setColor(card.bgColorHex);
        } else if (bg instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) bg;
            cd.setColor(card.bgColorHex);
        }

        return fragmentView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Stored before inflating, so that onResume and onPrepareOptionsMenu can later update the
        // archive item through this reference.
        this.menu = menu;
        inflater.inflate(R.menu.myrewards_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_card_detail_archive:
                // Ask for confirmation before archiving an unlocked card

                if (card != null) {
                    // A locked card gets no dialog. The item still consumes the tap, and
                    // updateArchiveMenuItem has already set its title to rewards_error_archiving.
                    if (!card.isLocked) {
                        final Context context = getActivity();

                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setMessage(context.getString(R.string.rewards_archive_confirmation));

                        // Events
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.button_cancel),
                                new CancelArchiveClickListener(this));

                        // Only the positive button starts the archive request; the negative one
                        // just dismisses.
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.button_ok),
                                new ConfirmArchiveClickListener(this));

                        // Show
                        dialog.show();
                    }
                } else {
                    // A null card gets a toast instead of a confirmation dialog.
                    MyUtil.showContextToast("Something went wrong. Please try re-entering this page again"
                            , getActivity());
                }

                return true;

            case android.R.id.home:
                // Home finishes the host activity directly instead of passing the item on to the
                // superclass.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Uses the menu stored in onCreateOptionsMenu, not the parameter, to match the archive
        // icon and title to the card before the menu is drawn.
        updateArchiveMenuItem(card, this.menu, getActivity());
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume(){
        super.onResume();

        // Set detail screen content according to the current card
        try {
            // The two branches differ only in the lock flag passed to updateCardViews. The overlay
            // is hidden on every resume, including after an archive success had shown it. Any
            // exception, such as a null card, ends in a toast.
            if (card.isLocked) {
                updateCardViews(true);
                setOverlayVisible(overlayView, false);
                updateArchiveMenuItem(card, menu, getActivity());
            } else {
                updateCardViews(false);
                setOverlayVisible(overlayView, false);
                updateArchiveMenuItem(card, menu, getActivity());
            }

        } catch (Exception e) {
            MyUtil.showContextToast("Something went wrong.  Please try again later.",
                    getActivity());
        }
    }

    // Fills the card detail views from the current card
    private void updateCardViews(boolean isLocked) {
        // INVISIBLE rather than GONE keeps the lock icon's space, so the layout does not shift
        // between locked and unlocked cards.
        if (isLocked) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.INVISIBLE);
        }

        // CARD NUMBER
        cardNumberView.setVisibility(View.VISIBLE);
        cardNumberView.setText(card.detailNumberMsg);

        // PIN
        if (card.pinMsg != null) {
            pinView.setVisibility(View.VISIBLE);
            pinView.setText(card.pinMsg);
        } else {
            // With no PIN message the row collapses entirely.
            pinView.setVisibility(View.GONE);
        }

        // EXPIRATION DATE
        expireView.setText(card.expireMsg);


        // ACCESS / EVENT NUMBER
        if (card.targetGcAccessNumberMsg != null && card.targetGcEventNumberMsg != null) {
            // The rows show only when both messages are non-null. If either is missing, both rows
            // are hidden.
            accessNumberView.setVisibility(View.VISIBLE);
            eventNumberView.setVisibility(View.VISIBLE);

            accessNumberView.setText(card.targetGcAccessNumberMsg);
            eventNumberView.setText(card.targetGcEventNumberMsg);

        } else {
            accessNumberView.setVisibility(View.GONE);
            eventNumberView.setVisibility(View.GONE);
        }
    }

    private static void setOverlayVisible(TextView overlayView, boolean show) {
        if (show) {
            overlayView.setVisibility(View.VISIBLE);
            // bringToFront lifts the overlay above its sibling views so it covers the card
            // content.
            overlayView.bringToFront();
        } else {
            // INVISIBLE keeps the overlay's place in the layout while hiding it.
            overlayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when menu is null. Otherwise the menu must contain action_card_detail_archive.
     * Icon and title follow the card: null gives rewards_archive, locked gives the inactive icon
     * with rewards_error_archiving, and unlocked gives rewards_archive.
     */
    private static void updateArchiveMenuItem(final GiftCardReceivedData card, Menu menu, Activity context) {

        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_card_detail_archive);
            if (card == null) {
                item.setIcon(context.getResources().getDrawable(R.drawable.navicon_archive));
                item.setTitle(context.getString(R.string.rewards_archive));
            } else {
                if (card.isLocked) {
                    item.setIcon(context.getResources().getDrawable(R.drawable.navicon_archive_inactive));
                    item.setTitle(context.getString(R.string.rewards_error_archiving));

                } else {
                    item.setIcon(context.getResources().getDrawable(R.drawable.navicon_archive));
                    item.setTitle(context.getString(R.string.rewards_archive));
                }
            }
        }
    }

    /**
     * Stores the listener in the static field for every instance. Passing null stops list updates
     * after an archive.
     */
    public static void setArchiveResponse(IArhiveSuccessResponse arhiveSuccessResponse) {
        MyRewardsDetailFragment.archiveResponse = arhiveSuccessResponse;
    }

    public static IArhiveSuccessResponse getArchiveResponse() {
        return MyRewardsDetailFragment.archiveResponse;
    }

    /**
     * Builds a new callback for each archive, bound to the given fragment.
     */
    public static GiftCardArchiveRequest.ICardArchiveResponse createArchiveCallback(MyRewardsDetailFragment detailFragment) {
        return new ArchiveResponseCallback(detailFragment);
    }

    /**
     * Redraws only the card rows; the overlay and the menu are left as they are.
     */
    public static void refreshDetail(MyRewardsDetailFragment detailFragment, boolean isLocked) {
        detailFragment.updateCardViews(isLocked);
    }

    public static void showOverlay(TextView overlayView, boolean show) {
        setOverlayVisible(overlayView, show);
    }

    public static void refreshArchiveMenuItem(GiftCardReceivedData card, Menu menu, Activity context) {
        updateArchiveMenuItem(card, menu, context);
    }

    public static GiftCardReceivedData getCard(MyRewardsDetailFragment rewardsDetailFragment) {
        return rewardsDetailFragment.card;
    }

    /**
     * Returns the new card so the call can be chained. The views keep showing the old card until
     * refreshDetail or onResume runs.
     */
    public static GiftCardReceivedData setCard(MyRewardsDetailFragment rewardsDetailFragment, GiftCardReceivedData newCard) {
        rewardsDetailFragment.card = newCard;
        return newCard;
    }

    public static Menu getMenu(MyRewardsDetailFragment rewardsDetailFragment) {
        return rewardsDetailFragment.menu;
    }

    public static TextView getOverlayView(MyRewardsDetailFragment rewardsDetailFragment) {
        return rewardsDetailFragment.overlayView;
    }

    public static GiftCardArchiveRequest getArchiveRequest(MyRewardsDetailFragment rewardsDetailFragment) {
        return rewardsDetailFragment.archiveRequest;
    }

    public static ProgressDialog getProgressDialog(MyRewardsDetailFragment rewardsDetailFragment) {
        return rewardsDetailFragment.progressDialog;
    }

    /** The card is archived: the overlay says so and the list leaves it out. */
    private static class ArchiveResponseCallback implements GiftCardArchiveRequest.ICardArchiveResponse {
        private final MyRewardsDetailFragment fragment;

        ArchiveResponseCallback(MyRewardsDetailFragment fragment) { this.fragment = fragment; }

        /**
         * Shows the shared progress dialog while the archive request is running.
         */
        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        @Override
        public void onSuccess() {
            // getString needs an attached fragment, so the overlay is updated only while the
            // fragment is added. The listener below is still notified after the fragment has been
            // detached.
            if (fragment.isAdded()) {
                getOverlayView(fragment).setText(fragment.getString(R.string.rewards_archive_confirmation));
                showOverlay(getOverlayView(fragment), true);
            }
            if (getArchiveResponse() != null) {
                // Passes the fragment's current card object, so a receiver that matches by
                // identity finds it only if it holds that same object.
                getArchiveResponse().onUpdateGcReceivedList(getCard(fragment));
            }
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObj) { ServiceUtil.handleError(errorObj, fragment.getActivity()); }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }

    private static class CancelArchiveClickListener implements DialogInterface.OnClickListener {
        /**
         * The fragment argument is accepted but not kept; cancelling only dismisses the dialog.
         */
        CancelArchiveClickListener(MyRewardsDetailFragment fragment) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    private static class ConfirmArchiveClickListener implements DialogInterface.OnClickListener {
        private final MyRewardsDetailFragment fragment;

        ConfirmArchiveClickListener(MyRewardsDetailFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the request starts. The user id comes from MyUtil's
            // stored user info, and the card is identified by its cardCodeValue.
            dialog.dismiss();
            Activity activity = fragment.getActivity();
            int userId = MyUtil.getUserInfoAll(activity).getUserInfo().getUserId();
            getArchiveRequest(fragment).beginArchive(userId, getCard(fragment).cardCodeValue, createArchiveCallback(fragment), activity);
        }
    }

    /** The card number row: its code is copied, or its link opened, as the card's clickType says. */
    private static class OpenClickTypeListener implements View.OnClickListener {
        private final MyRewardsDetailFragment fragment;
        private final String clickType;

        OpenClickTypeListener(MyRewardsDetailFragment fragment, String clickType) {
            this.fragment = fragment;
            this.clickType = clickType;
        }

        @Override
        public void onClick(View v) {
            Activity activity = fragment.getActivity();
            // The card is read at tap time, so a card swapped in by setCard is used. clickType, by
            // contrast, stays the value captured when the row was set up.
            String code = getCard(fragment).cardCodeValue;
            // Exact string match: "click_type_copy_paste" copies the code and confirms with a
            // toast, "click_type_goto_url" opens the code as a browser link, and any other value
            // does nothing.
            if (clickType.equals("click_type_copy_paste")) {
                ClipBoardUtil.copyToClipboard(code, activity);
                MyUtil.showContextToast(activity.getString(R.string.general_copy_confirmation), activity);
            } else if (clickType.equals("click_type_goto_url")) {
                MyUtil.gotoBrowserLink(code, activity);
            }
        }
    }
}
