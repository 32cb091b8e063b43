/*
 * Shows the redemption screen for one gift card brand, where each entry of a shared static card
 * list is one denomination the user can pick and redeem. Callers store the list, a starting index
 * and an optional listener through setGiftCardsList before the view is built. onCreateView reads
 * that state, themes the app bar, wires one button per denomination and, if any card's stock is
 * unknown, starts a catalog fetch. Each later change (denomination click, PayPal email saved,
 * catalog reply) goes back through refreshDetails into bindCardDetails, which redraws every detail
 * view for the selected index. Redeeming checks points and the PayPal email, asks for
 * confirmation, sends the request, then saves the returned user info, shows a bonus dialog,
 * notifies the listener and closes the activity.
 */
package com.belrolio.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.GiftCardCatalogDetailRequest;
import com.belrolio.http_request.GiftCardRedeemRequest;
import com.belrolio.http_request.PayPalEmailRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.GiftCardUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.PayPalInputDialogUtil;
import com.belrolio.utils_dialog.RedeemBonusDialogUtil;
import com.belrolio.utils_dialog.RedeemConfirmDialogUtil;

import java.util.ArrayList;

public class GiftCardCatalogDetailFragment extends Fragment {
    /**
     * These detail views are looked up once in onCreateView and then rewritten by every
     * bindCardDetails call.
     */
    public TextView validityLabelView;
    public TextView validityGeoView;
    public TextView termsView;
    public LinearLayout denomContainer;
    /**
     * Kept so bindCardDetails can look up the remaining views by name long after onCreateView has
     * returned.
     */
    public View rootView;
    public GiftCardRedeemRequest redeemRequest;
    public GiftCardCatalogDetailRequest catalogDetailRequest;
    /**
     * Index into cardList of the denomination on screen; denomination clicks change it, and the
     * redeem click and request callbacks read it at the moment they run.
     */
    public int selectedPosition;
    /**
     * Static, so every instance of this fragment shares it; setGiftCardsList fills it, and
     * onCreateView restores it from saved state only when it is null.
     */
    public static ArrayList cardList;
    /**
     * Starting selection copied into selectedPosition on view creation; any negative value falls
     * back to 0.
     */
    public static int selectedIndex;
    /**
     * Optional listener told about the reward level data once the bonus dialog after a successful
     * redeem is dismissed.
     */
    public static IResponse responseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final AppCompatActivity act = (AppCompatActivity) getActivity();
        final View v = inflater.inflate(
                ResourceUtil.getLayoutIdFromString("rewards_fragment_detail", act),
                container, false);
        rootView = v;
        String appbarTitle = LocStringUtil.getLocString(R.string.appbar_rewards, act);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final Resources resources = getResources();
        
        // Fresh request objects are made each time the view is built; confirmRedeem and the stock
        // fetch below use these instances.
        redeemRequest = new GiftCardRedeemRequest();
        catalogDetailRequest = new GiftCardCatalogDetailRequest();
        
        validityLabelView = (TextView) ResourceUtil.getViewByString("redeem_detail_validity_label", v, act);
        validityGeoView = (TextView) ResourceUtil.getViewByString("redeem_detail_validity_geo", v, act);
        termsView = (TextView) ResourceUtil.getViewByString("terms_msg", v, act);
        ImageView imgView = (ImageView) ResourceUtil.getViewByString("redeem_detail_img", v, act);
        // The list is read from the bundle under the same key onSaveInstanceState writes, and only
        // when the static field holds nothing.
        if (cardList == null) {
            //noinspection unchecked
            cardList = (ArrayList<GiftCardChoiceData>) savedInstanceState.getSerializable("saved_cardlist");
        }
        // For example, selectedIndex -1 gives position 0 and selectedIndex 2 gives position 2;
        // values of zero or more are used as they are.
        if (selectedIndex >= 0) {
            selectedPosition = selectedIndex;
        } else {
            selectedPosition = 0;
        }
        // The card selected at creation decides the screen colours and icon; bindCardDetails never
        // recolours, so these stay the same when another denomination is picked.
        final GiftCardChoiceData choiceData = (GiftCardChoiceData)
                cardList.get(selectedPosition);

        // APP BAR DEFAULT
        final AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.appbar_default);
        // Pressing the app bar's left control closes the whole host activity, not just this
        // fragment.
        ThemeWidgetUtil.initAppBarDefault(appBar, appbarTitle, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        }, act);
        // Status bar, app bar and the top container all take the same bgColorHex, so the header
        // reads as one coloured block.
        ThemeWidgetUtil.setStatusBarColor(choiceData.bgColorHex, ((AppCompatActivity) getActivity()));
        ThemeWidgetUtil.setAppBarBgColor(choiceData.bgColorHex, ((AppCompatActivity) getActivity()));
        ThemeWidgetUtil.setTitleTextColor(R.color.white, appBar, act);
        ThemeWidgetUtil.setLeftImageDrawable(R.drawable.navicon_backarrow_light, appBar, act);
        
        // OTHER STATIC VIEW RESOURCES
        RelativeLayout topView = (RelativeLayout)
                ResourceUtil.getViewByString("redeem_detail_top_container", v, act);
        View splitView = ResourceUtil.getViewByString("split_color_top", v, act);
        ImageUtil.displayImage1(choiceData.iconUrl, imgView, 0, act);
        topView.setBackgroundColor(choiceData.bgColorHex);
        splitView.setBackgroundColor(choiceData.bgColorHex);
        
        // GIFT CARD SELECTOR
        denomContainer = (LinearLayout)
                ResourceUtil.getViewByString("gc_denom_container", v, act);
        int denomLayoutId = ResourceUtil.getLayoutIdFromString(
                "rewards_include_denomination_entry", act);
        // The loop below walks only the first min(list size, child count) children and expects
        // each one to be a RelativeLayout whose first child is the denomination TextView.
        GiftCardUtil.addDenomButtons(denomLayoutId, cardList, denomContainer,
                inflater, resources);
        final int previousSize = denomContainer.getChildCount();
        // For example, 4 cards and 3 children wire 3 buttons, while 3 cards and 5 children wire
        // only the first 3.
        int totalSize = Math.min(cardList.size(), previousSize);
        for (int i = 0; i < totalSize; i++) {
            GiftCardChoiceData iterGCData = (GiftCardChoiceData) cardList.get(i);
            RelativeLayout skeleton = (RelativeLayout)
                    denomContainer.getChildAt(i);
            TextView denomDisplay = (TextView) skeleton.getChildAt(0);
            if (i == selectedPosition)
                denomDisplay.setSelected(true);
            else
                denomDisplay.setSelected(false);
            // The tag holds the card index, and the click handler reads it back from the clicked
            // view to learn which card was chosen.
            denomDisplay.setTag(new DenomTag(i));
            denomDisplay.setText(iterGCData.currencyDenom);
            denomDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP);
                    DenomTag tag = (DenomTag) v.getTag();
                    // The selection is stored before the redraw, so the redeem click and any later
                    // callback read the new index; the null override makes the redraw use the
                    // card's own stock tag.
                    selectedPosition = tag.index;
                    refreshDetails(GiftCardCatalogDetailFragment.this, null, cardList, GlobalVar.sPayPalEmail,
                            denomContainer, tag.index);
                }
            });
        }

        // LOAD SELECTED CARDS CATALOG DETAILS
        if (needsStockFetch(cardList)) {
            catalogDetailRequest.fetchGiftCardsSpecifics(cardList, createCatalogCallback(), act);
            // The screen is bound at once with stock forced to true, so the active redeem button
            // shows while the request runs; the catalog callback redraws it when the reply
            // arrives.
            bindCardDetails(true, cardList, GlobalVar.sPayPalEmail, denomContainer, selectedPosition);
        } else {
            // stock data of every card is already known
            bindCardDetails(null, cardList, GlobalVar.sPayPalEmail, denomContainer, selectedPosition);
        }
        
        return v;
    }

    /**
     * Value object placed on each denomination view so one card index travels with the view to its
     * click handler.
     */
    public static class DenomTag {
        public final int index;

        public DenomTag(int index) {
            this.index = index;
        }
    }
    
    /**
     * Result of checkPoints: whether the balance covers the card, and if not, by how many points
     * it falls short.
     */
    public static class PointsCheck {
        public final boolean enough;
        public final int shortfall;

        public PointsCheck(boolean enough, int shortfall) {
            this.enough = enough;
            this.shortfall = shortfall;
        }
    }

    /**
     * refreshes entire layout data with selected cardList data
     */
    public static void refreshDetails(GiftCardCatalogDetailFragment fragment, Boolean inStock, ArrayList list,
                                      String payPalEmail, LinearLayout denomContainer, int index) {
        // Static entry point so anonymous callbacks can pass the fragment explicitly; it only
        // forwards to bindCardDetails.
        fragment.bindCardDetails(inStock, list, payPalEmail, denomContainer, index);
    }

    public static boolean isSameGiftCardList(ArrayList listA, ArrayList listB) {
        return sameGiftCardIds(listA, listB);
    }

    /**
     * Lists match only when they have the same size and the same gcStrId at every index, so [A, B]
     * against [B, A] is false, and two empty lists are true.
     */
    public static boolean sameGiftCardIds(ArrayList listA, ArrayList listB) {
        if(listA.size() != listB.size()) return false;

        for (int i = 0; i < listA.size(); ++i) {
            GiftCardChoiceData gcA = (GiftCardChoiceData) listA.get(i);
            GiftCardChoiceData gcB = (GiftCardChoiceData) listB.get(i);
            if (!gcA.gcStrId.equals(gcB.gcStrId)) return false;
        }

        return true;
    }

    /**
     * Returns null when redemption may go ahead, otherwise the message the redeem click shows as a
     * toast.
     */
    public static String validateRedeem(GiftCardChoiceData cardData, String payPalEmail,
                                        Context context) {
        return getRedeemBlockMessage(cardData, payPalEmail, context);
    }

    /**
     * The card and its id are read when this runs, so the id sent to the server is the one
     * selected when the dialog opened.
     */
    public final void confirmRedeem() {
        // Offer confirm dialog to user, then redeem the selected card
        final Context context = getActivity();
        final GiftCardChoiceData cardData = (GiftCardChoiceData)
                cardList.get(selectedPosition);
        final String selectedId = cardData.gcStrId;
        RedeemConfirmDialogUtil.showConfirmRedeemStandard(cardData, new RedeemConfirmDialogUtil.IConfirmResponseStandard() {
            @Override
            public void onClickConfirm(boolean isConfirmed) {
                // Nothing is sent when the user declines; on confirm a new redeem callback is
                // built for this request.
                if (isConfirmed) {
                    getRedeemRequest(GiftCardCatalogDetailFragment.this).redeemGiftCard(selectedId, context,
                            getRedeemResponse(GiftCardCatalogDetailFragment.this));
                }
            }
        }, getActivity());
    }

    /**
     * The points check comes first; the PayPal rule is only checked once points are enough. For
     * example, 500 points against a 700 point card yields the insufficient message with "200",
     * whatever the email.
     */
    public static String getRedeemBlockMessage(GiftCardChoiceData cardData,
                                               String payPalEmail,
                                               Context context) {
        PointsCheck check = checkPoints(LibSharedPrefJson.getUserInfo(context), cardData);
        String pointsError = check.enough ? null
                : LocStringUtil.getLocStringArgs(R.string.rewards_insufficient_msg,
                context, String.valueOf(check.shortfall));
        // A PAYPAL card with enough points but no stored email is blocked with the instructions to
        // enter one.
        if (pointsError == null && cardData.brandType.equals("PAYPAL") && payPalEmail == null) {
            return LocStringUtil.getLocString(R.string.rewards_enter_paypal_instructions, context);
        }
        return pointsError;
    }

    /**
     * The shortfall is the cost minus the balance. For example, 1000 points against a 750 point
     * card leaves 250 and counts as enough, while 400 points leaves -350 and reports a shortfall
     * of 350.
     */
    public static PointsCheck checkPoints(UserLibInfo userinfo, GiftCardChoiceData cardData) {
        if (userinfo != null) {
            int pos = userinfo.currentPoints;
            int negPos = pos - cardData.pointVal;
            if (negPos >= 0) {
                return new PointsCheck(true, 0);
            }
            return new PointsCheck(false, -negPos);
        }
        // Without user info the check never passes, and it reports a fixed shortfall value in
        // place of a computed one.
        return new PointsCheck(false, -123456);
    }

    /**
     * Show entire layout data associated by card data index/position
     */
    /**
     * inStockOverride is 'in stock' tag
     *  is null --> don't override. If value not available, load until not null
     *  is false --> show text that says unavailable.
     *  is true --> show redeem button
     */
    public final void bindCardDetails(Boolean inStockOverride, ArrayList list, String payPalEmail,
                                      LinearLayout denomContainer, int index) {
        // Every view is rewritten from the card at index, so this can run any number of times;
        // list and index must come from the same list the denomination buttons were built from.
        FragmentActivity act = getActivity();
        GiftCardChoiceData cardData = (GiftCardChoiceData) list.get(index);
        // RELATED STRING GIFT DATA INFO
        termsView.setText(Html.fromHtml(cardData.terms));
        validityLabelView.setText(cardData.validityLabel);
        validityGeoView.setText(cardData.validityGeo);
        TextView denomNameView = (TextView) ResourceUtil.getViewByString(
                "redeem_detail_denom_and_name", rootView, act);
        // Name and points range come from the whole static cardList, not from the selected card,
        // so they stay the same across denominations.
        denomNameView.setText(GiftCardUtil.getName(cardList));
        TextView reqView = (TextView) ResourceUtil.getViewByString("redeem_detail_req_points",
                rootView, act);
        reqView.setText(GiftCardUtil.getPointsRange(act, cardList));

        // PAYPAL
        View paypalView = ResourceUtil.getViewByString(
                "redeem_detail_paypal_address_container", rootView, act);
        // The PayPal block shows only when the selected card's brandType is exactly "PAYPAL";
        // other cards hide it.
        if (cardData.brandType.equals("PAYPAL")) {
            paypalView.setVisibility(View.VISIBLE);
            final View animationPulse = ResourceUtil.getViewByString(
                    "animation_paypal_pulse", paypalView, act);
            final TextView paypalDisplay = (TextView) ResourceUtil.getViewByString(
                    "paypal_address_value", paypalView, act);
            View paypalAddressInput = ResourceUtil.getViewByString(
                    "redeem_detail_paypal_address_input_container", paypalView, act);
            // A new listener replaces the previous one on each bind, so the dialog is prefilled
            // with the email passed to the latest bind.
            paypalAddressInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FragmentActivity actCopy = act;
                    PayPalInputDialogUtil.showPayPalInput(payPalEmail, (Activity) act,
                            new PayPalInputDialogUtil.IResponse() {
                                @Override
                                public void onClickConfirm(String inputField) {
                                    // The entered email is sent to the server; the global email is
                                    // only updated, and the screen redrawn, once the request
                                    // succeeds.
                                    PayPalEmailRequest.setPayPalEmail(inputField, actCopy,
                                            new PayPalEmailRequest.IRequestResponse() {
                                                @Override
                                                public void onStartService() {
                                                    LoaderDialogUtil.showLoader((Activity)actCopy);
                                                }

                                                @Override
                                                public void onFinally() {
                                                    LoaderDialogUtil.hideLoader();
                                                }

                                                @Override
                                                public void onError(ErrorParseUtil.ErrorObject errorObj) {
                                                    ErrorDialogUtil.showErrorDialog2(errorObj, (Activity) actCopy);
                                                }

                                                @Override
                                                public void onSuccess(PayPalEmailRequest.ResponseInfo responseInfo) {
                                                    // The stored email becomes the one the server
                                                    // returned, and the redraw with a null override
                                                    // keeps each card's stock tag.
                                                    GlobalVar.sPayPalEmail = responseInfo.paypalEmail;
                                                    refreshDetails(GiftCardCatalogDetailFragment.this, null,
                                                            getCardList(), GlobalVar.sPayPalEmail,
                                                            getDenomContainer(GiftCardCatalogDetailFragment.this),
                                                            getSelectedPosition(GiftCardCatalogDetailFragment.this));
                                                }
                                            });
                                }
                            });

                }
            });
            // With no email, the pulse animation and placeholder text prompt the user to tap and
            // enter one.
            if (payPalEmail != null) {
                animationPulse.setVisibility(View.GONE);
                paypalDisplay.setText(payPalEmail);

            } else {
                animationPulse.setVisibility(View.VISIBLE);
                paypalDisplay.setText(LocStringUtil.getLocString(R.string.rewards_paypal_placeholder, act));

            }
        } else {
            paypalView.setVisibility(View.GONE);
        }

        // Redeem Selector Block
        View selector = ResourceUtil.getViewByString("redeem_points_selector", rootView, act);
        TextView bottomDenomNameView = (TextView)
                ResourceUtil.getViewByString(
                        "redeem_points_gift_card_denom_and_vendor_label",
                        selector, act);
        // The bottom label joins the card title and the short points word with a space.
        bottomDenomNameView.setText(cardData.cardTitle +
                " " + getString(R.string.general_points_short));
        TextView reqPointsView = (TextView) ResourceUtil.getViewByString(
                "redeem_points_points_required",
                selector, act);
        reqPointsView.setText(cardData.detailPointsStr);
        TextView redeemBonusValView = (TextView) ResourceUtil.getViewByString(
                "redeem_points_redeem_bonus_value",
                selector, act);
        redeemBonusValView.setText(cardData.detailRedeemBonusStr);

        // in-stock tag
        boolean isLoading;
        boolean isInStock = false;
        // Three cases: no override and no card tag means loading; no override with a tag uses the
        // tag; any override wins. After a failed fetch, for example, the override false shows out
        // of stock.
        if (inStockOverride == null) {
            Boolean stockTag = cardData.getInStock();
            if (stockTag == null) {
                isLoading = true;
            } else {
                isInStock = stockTag;
                isLoading = false;
            }
        } else {
            isInStock = inStockOverride;
            isLoading = false;
        }

        // Redeem Button
        Button redeemButton = (Button) ResourceUtil.getViewByString(
                "rewards_detail_redeem_button", rootView, act);
        final FragmentActivity finalAct = act;
        Button redeemButtonInactive = (Button) ResourceUtil.getViewByString(
                "rewards_detail_redeem_button_inactive", rootView, act);
        // While stock is unknown the inactive button shows loading text and cannot be clicked.
        if (isLoading) {
            redeemButton.setVisibility(View.GONE);
            redeemButtonInactive.setVisibility(View.VISIBLE);
            redeemButtonInactive.setClickable(false);
            redeemButtonInactive.setText(LocStringUtil.getLocString(R.string.process_loading, finalAct));

        } else {
            if (isInStock) {
                redeemButton.setVisibility(View.VISIBLE);
                redeemButtonInactive.setVisibility(View.GONE);
                redeemButton.setClickable(true);
                // The click reads the current selection and the global email when pressed, not the
                // values given to this bind.
                redeemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get points, subtract selector points req
                        // check paypal information new data or cached
                        String errorMsg = validateRedeem((GiftCardChoiceData) getCardList()
                                        .get(getSelectedPosition(GiftCardCatalogDetailFragment.this)),
                                GlobalVar.sPayPalEmail, finalAct);
                        // A block message only shows a toast; the confirm dialog opens only when
                        // validation returns null.
                        if (errorMsg != null) {
                            ToastUtil.showToast(errorMsg, finalAct);
                        } else {
                            startRedeemConfirm(GiftCardCatalogDetailFragment.this);
                        }

                    }

                });
            } else {
                redeemButton.setVisibility(View.GONE);
                redeemButtonInactive.setVisibility(View.VISIBLE);
                redeemButtonInactive.setClickable(false);
                // Out of stock swaps in the inactive button with the out of stock text, and that
                // button cannot be clicked.
                redeemButtonInactive.setText(LocStringUtil.getLocString(R.string.rewards_out_of_stock, finalAct));

            }
        }

        // Unlike the loop in onCreateView, this covers every child of the container, so exactly
        // the child at index is marked selected.
        for (int i = 0; i < denomContainer.getChildCount(); ++i) {
            RelativeLayout skeleton = (RelativeLayout)
                    denomContainer.getChildAt(i);
            TextView denomDisplay = (TextView) skeleton.getChildAt(0);
            if (i == index)
                denomDisplay.setSelected(true);
            else
                denomDisplay.setSelected(false);
        }
    }

    /**
     * Static accessors let the anonymous callbacks reach instance state through an explicit
     * fragment reference.
     */
    public static LinearLayout getDenomContainer(GiftCardCatalogDetailFragment fragment) {
        return fragment.denomContainer;
    }

    public static int getSelectedPosition(GiftCardCatalogDetailFragment fragment) {
        return fragment.selectedPosition;
    }

    /**
     * Stores pos as the selection and returns the same value.
     */
    public static int setSelectedPosition(GiftCardCatalogDetailFragment fragment, int pos) {
        return fragment.selectedPosition = pos;
    }

    /**
     * Returns at the first card with no stock value; an empty list returns false.
     */
    public static boolean needsStockFetch(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            Boolean stockObject = ((GiftCardChoiceData) list.get(i)).getInStock();
            if (stockObject == null) {
                return true;
            }
        }
        return false;
    }

    /*
     GiftCardDetailRequestResponse
    */
    public final GiftCardCatalogDetailRequest.IRequestResponse createCatalogCallback() {
        // The activity is captured when the callback is made, and the loader is shown on it when
        // the request starts.
        final Activity activity = getActivity();
        return new GiftCardCatalogDetailRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj) {
                // On failure the screen is forced to out of stock; card stock tags are not written
                // here, so a later denomination click redraws from the tags again.
                refreshDetails(GiftCardCatalogDetailFragment.this, false, getCardList(), GlobalVar.sPayPalEmail,
                        getDenomContainer(GiftCardCatalogDetailFragment.this),
                        getSelectedPosition(GiftCardCatalogDetailFragment.this));
                ErrorDialogUtil.showErrorDialog2(errorObj, GiftCardCatalogDetailFragment.this.getActivity());
            }

            @Override
            public void onSuccess(final GiftCardCatalogDetailRequest.ResponseInfo info) {
                // Stock values are copied only when the reply lists the same card ids in the same
                // order; a missing value in the reply is stored as out of stock.
                if (isSameGiftCardList(info.gcChoiceList, getCardList())) {
                    for (int i = 0; i < getCardList().size(); ++i) {
                        // set stock data
                        boolean isInStock;
                        Boolean isInStockTag = info.gcChoiceList.get(i).getInStock();
                        if (isInStockTag == null) {
                            isInStock = false;
                        } else {
                            isInStock = isInStockTag;
                        }
                        ((GiftCardChoiceData) getCardList().get(i)).setInStock(isInStock);
                    }
                    // The email from the reply replaces the global one even if it is null, and the
                    // redraw uses the stock tags just stored.
                    GlobalVar.sPayPalEmail = info.paypalEmail;
                    refreshDetails(GiftCardCatalogDetailFragment.this, null, getCardList(), GlobalVar.sPayPalEmail,
                            getDenomContainer(GiftCardCatalogDetailFragment.this),
                            getSelectedPosition(GiftCardCatalogDetailFragment.this));
                } else {
                    // invalid
                    GlobalVar.sPayPalEmail = info.paypalEmail;
                    // On an id mismatch the email is still taken, every card is shown out of stock
                    // and an error dialog explains the mismatch.
                    refreshDetails(GiftCardCatalogDetailFragment.this, false, getCardList(), GlobalVar.sPayPalEmail,
                            getDenomContainer(GiftCardCatalogDetailFragment.this),
                            getSelectedPosition(GiftCardCatalogDetailFragment.this));
                    ErrorDialogUtil.showErrorDialog2(ErrorParseUtil.initErrorObject(-1,
                            "Invalid mismatch with giftcard list", null, null),
                            GiftCardCatalogDetailFragment.this.getActivity());
                }
            }
        };
    }

    /*
    GiftCardRedeemRequest
     */
    public final GiftCardRedeemRequest.IRequestResponse createRedeemCallback() {
        // The loader shows on the activity captured here; errors go to the error dialog with no
        // redraw.
        final Activity activity = getActivity();
        return new GiftCardRedeemRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj) {
                ErrorDialogUtil.showErrorDialog2(errorObj, GiftCardCatalogDetailFragment.this.getActivity());
            }

            @Override
            public void onSuccess(final GiftCardRedeemRequest.ResponseInfo info) {
                // Save the updated user info and show the redeem bonus dialog
                final Activity actCopy = GiftCardCatalogDetailFragment.this.getActivity();
                // The returned user info is saved through the same helper whose getUserInfo feeds
                // checkPoints, so later point checks use it.
                LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, actCopy);
                // The bonus dialog shows the redeemed points, title and message from the reply;
                // its notice button ends the flow.
                RedeemBonusDialogUtil.showReedeemBonus(info.redeemPointsStr,
                        info.redeemBonusTitle, info.redeemBonusMsg, actCopy,
                        new RedeemBonusDialogUtil.RedemConfirmClick() {
                            @Override
                            public void onNoticeClick() {
                                // The static listener, when set, is told first, and the activity
                                // is closed afterwards.
                                IResponse listener = getResponseListener();
                                // The listener is optional; the activity closes whether or not one
                                // is set.
                                if (listener != null) {
                                    listener.onClickDismiss(info.profileRewardLevelStatData);
                                }
                                actCopy.finish();
                            }
                        });
            }
        };

    }

    public static GiftCardRedeemRequest.IRequestResponse getRedeemResponse(GiftCardCatalogDetailFragment fragment) {
        // Each call builds a new callback bound to the given fragment.
        return fragment.createRedeemCallback();
    }

    public static GiftCardRedeemRequest getRedeemRequest(GiftCardCatalogDetailFragment fragment) {
        // Returns the request created in onCreateView, so this only works after the view was
        // built.
        return fragment.redeemRequest;
    }

    public static IResponse getResponseListener() {
        return responseListener;
    }

    /**
     * Launch redeem confirm from selected item
     */
    public static void startRedeemConfirm(GiftCardCatalogDetailFragment fragment) {
        // Static entry point used by the redeem click; it only forwards to confirmRedeem.
        fragment.confirmRedeem();
    }

    /**
     * Global static gift card information set from GiftCardChoiceData
     */
    public static void setGiftCardsList(final int index, final ArrayList<GiftCardChoiceData> cardList,
                                        IResponse responseListener) {
        // These statics must be set before the view is created, since onCreateView reads them;
        // they stay for every later instance until this is called again.
        GiftCardCatalogDetailFragment.selectedIndex = index;
        GiftCardCatalogDetailFragment.cardList = cardList;
        GiftCardCatalogDetailFragment.responseListener = responseListener;
    }

    /**
     * Callback for the caller of setGiftCardsList, given the reward level data from a successful
     * redeem when the bonus dialog is dismissed.
     */
    public interface IResponse {
        void onClickDismiss(ProfileRewardLevelStatData profileRewardLevelStatData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The static list is written under "saved_cardlist", the key onCreateView reads back when
        // the static list is null.
        super.onSaveInstanceState(outState);
        // save card list of this fragment selected
        outState.putSerializable("saved_cardlist", cardList);
    }

    @Override
    public void onResume() {
        // Only calls super; the screen is redrawn by the callbacks, not on resume.
        super.onResume();
    }
    
    public static ArrayList getCardList() {
        // Returns the shared static list, the one the callbacks and redeem click index with
        // selectedPosition.
        return cardList;
    }
}
