/*
 * An Android screen where the user edits profile preferences: offer tags, one gift card (plus a
 * PayPal email when the card's brandType is "PAYPAL"), gender, and birth month and year. Each
 * onResume calls loadProfile, which redraws from static state and, once the last fetch is older
 * than 30 minutes, requests the page through PageRequest and stores the choices, year bounds and
 * selections in static fields. Click listeners open dialogs, and their response classes write into
 * the shared static ProfileSelection and redraw part of the screen. Each of those redraws ends in
 * updateSubmitState, which validates the selection and shows either the active or the inactive
 * submit button. A successful submit resets lastFetchTimeMs to 0 so the next visit fetches again.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.PageRequest;
import com.belrolio.http_request.ProfileUpdateRequest;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.GiftCardPreferenceData;
import com.belrolio.model.OfferTagData;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.GiftCardPreferenceDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.OfferTagPreferenceDialogUtil;
import com.belrolio.utils_dialog.PayPalInputDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProfileDetailActivity extends AppCompatActivity {

    /**
     * The one selection object, held statically so it outlives any single activity instance; the
     * listeners and dialog responses reach it through getProfileSelection.
     */
    public static ProfileSelection profileSelection = new ProfileSelection();
    /**
     * Time of the last successful page fetch; it is set only in onSuccess. Its default of 0, or a
     * reset to 0 after a submit, makes loadProfile fetch again.
     */
    public static long lastFetchTimeMs;
    /**
     * Stays null until the first successful fetch; showProfileState and GiftCardClickListener use
     * that null as the "not loaded yet" signal.
     */
    public static ArrayList giftCardChoices;
    public static ArrayList offerTagChoices;
    /**
     * With oldestBirthYear, this bounds the year dropdown built in bindProfileState; the oldest
     * year is offered only as the "< oldest+1" entry.
     */
    public static int youngestBirthYear;
    public static int oldestBirthYear;

    /**
     * The content view, assigned in onCreate and handed to every listener so static helpers can
     * look views up by name.
     */
    public View rootView;
    public PageRequest pageRequest;



    public static ProfileSelection getProfileSelection() {
        return profileSelection;
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this activity in the task to
     * the front instead of stacking a second one.
     */
    public static void startFragProfileDetail(Context context) {

        Intent intent = new Intent(context, ProfileDetailActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutIdFromString("profile_activity_user_profile",  this));

        // Captured so the anonymous listeners below can pass the activity to the static helpers.
        AppCompatActivity activity = this;

        rootView = findViewById(android.R.id.content);

        ThemeWidgetUtil.initStatusBarColor(this);

        initAppBar(LocStringUtil.getLocString(R.string.appbar_profile_preferences,this), this);

        pageRequest = new PageRequest();

        View categoryPreferenceContainer = ResourceUtil.getViewByString("profile_category_preference_container", rootView, this);
        // The offer tag listener keeps the container so OfferTagResponse can redraw that same
        // preview after the dialog closes.
        categoryPreferenceContainer.setOnClickListener(new OfferTagClickListener(this, this, categoryPreferenceContainer, rootView));

        //init gift card
        View giftCardContainer = ResourceUtil.getViewByString("profile_giftcard_preference_container", rootView, this);
        GiftCardClickListener giftCardClickListener = new GiftCardClickListener(this, this, this,  rootView);
        giftCardContainer.setOnClickListener(giftCardClickListener);

        //init paypal address container
        View paypalAddressInputContainer = ResourceUtil.getViewByString("paypal_address_input_container", rootView, this);
        PayPalClickListener payPalClickListener = new PayPalClickListener(this, this,  rootView, this);
        paypalAddressInputContainer.setOnClickListener(payPalClickListener);

        //init gender specific
        RadioGroup genderRadioGroup = (RadioGroup) ResourceUtil.getViewByString("gender_group", rootView, this);
        RadioButton maleRadio = (RadioButton) ResourceUtil.getViewByString("gender_male", rootView, this);
        RadioButton femaleRadio = (RadioButton) ResourceUtil.getViewByString("gender_female", rootView, this);
        // On any change the checked button is read back into profileSelection.gender and the form
        // is revalidated. Programmatic setChecked in bindProfileState also triggers this listener
        // when the checked state changes.
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                if(checkedId== maleRadio.getId()){
                    maleRadio.performHapticFeedback(3);
                }else if(checkedId== femaleRadio.getId()){
                    femaleRadio.performHapticFeedback(3);
                }

                RadioGroup genderRadioGroup = (RadioGroup) ResourceUtil.getViewByString("gender_group", rootView, activity);
                profileSelection.gender = getGenderFromGroup(genderRadioGroup, activity);
                checkSubmitState(getRootView(ProfileDetailActivity.this), activity );

            }
        });

        Button submitButton = (Button) ResourceUtil.getViewByString("submit_profile_btn", rootView, this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is validated again on click, so a stale button state cannot send
                // an incomplete profile; sendProfileUpdate relies on giftCardSelection being
                // non-null, which this check ensures.
                FormStatus formStatus = checkSubmitState(getRootView(ProfileDetailActivity.this), activity);

                if(formStatus.incomplete){
                    ToastUtil.showToast("Pleaes complete the form", activity);
                }else{
                    sendProfileUpdate(activity);
                }
            }
        });

        // The inactive button is shown in place of the real one while the form is incomplete, and
        // a tap on it only gives haptic feedback.
        Button submitButtonInactive = (Button) ResourceUtil.getViewByString("submit_profile_btn_inactive", rootView, this);
        submitButtonInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               v.performHapticFeedback(3);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        handleOnResume();

    }

    /**
     * Runs on every resume, so returning from another screen redraws the form and may refetch.
     */
    public void handleOnResume(){

        loadProfile();
    }


    private void loadProfile(){


         // 1,800,000 ms is 30 minutes, the longest time cached page data is reused.
         long timeNeededMs =1800000L; // 30 min


        // Outdated branch: cached state is drawn first so the screen is not blank while the
        // request runs. Before any fetch, giftCardChoices is null, so that first draw only hides
        // the submit button.
        if(TimeUtil.timeStampIsOutdated(timeNeededMs, lastFetchTimeMs)){

            showProfileState(profileSelection);


            AppCompatActivity activity = this;
            pageRequest.fetchPageProfileDetail(this, new PageRequest.IRequestResponse() {
                @Override
                public void onStartService() {


                    LoaderDialogUtil.showLoader(activity);
                }

                @Override
                public void onFinally() {
                    LoaderDialogUtil.hideLoader();
                }

                @Override
                public void onSuccess(PageRequest.ResponseInfo responseInfo) {

                    PageRequest.ProfileDetailPageInfo pageInfo = responseInfo.mProfileDetailInfo;

                    // Stored globally because bindGiftCardView, the PayPal dialogs and
                    // sendProfileUpdate all read the email from GlobalVar rather than from the
                    // selection.
                    GlobalVar.sPayPalEmail = pageInfo.paypalEmail;

                    // The timestamp is updated only on success; after an error it keeps its old
                    // value, so the next resume tries again.
                    lastFetchTimeMs = TimeUtil.getCurrentTimeMs();

                    giftCardChoices = pageInfo.giftCardPreferenceChoiceList;
                    offerTagChoices = pageInfo.offerTagChoiceList;
                    youngestBirthYear = pageInfo.youngestChoiceBirthYear;
                    oldestBirthYear = pageInfo.oldestChoiceBirthYear;

                    profileSelection.offerTagSelections = pageInfo.offerTagSelectedList;

                    profileSelection.giftCardSelection = pageInfo.giftCardPreferenceSelectedData;
                    // The server's selected card is matched to the choice list by
                    // giftCardPreferenceId and replaced with that list's own instance. If it is
                    // not offered any more, the index is -1 and the selection is cleared, which
                    // leaves the form incomplete.
                    int selectedGiftIndex = indexOfGiftCard(profileSelection.giftCardSelection, giftCardChoices);
                    if (selectedGiftIndex >= 0) {
                        profileSelection.giftCardSelection = (GiftCardPreferenceData) giftCardChoices.get(selectedGiftIndex);
                    } else {
                        profileSelection.giftCardSelection = null;
                    }

                    profileSelection.gender = pageInfo.gender;
                    // Negative month or year values mean "not set", and in that case the previous
                    // selection is kept. For example, monthVal 3 becomes "03" and yearVal 1990
                    // becomes "1990".
                    if (pageInfo.monthVal >= 0) {
                        profileSelection.month = formatMonth(pageInfo.monthVal);
                    }
                    if (pageInfo.yearVal >= 0) {
                        profileSelection.year = String.valueOf(pageInfo.yearVal);
                    }


                    // Second draw, this time with the fresh choices, so the dropdowns and previews
                    // reflect the server data.
                    showProfileState(profileSelection);

                    FormStatus formStatus = checkSubmitState(getRootView(ProfileDetailActivity.this), activity);
                }

                @Override
                public void onError(ErrorParseUtil.ErrorObject error) {


                    // Only the dialog is shown; lastFetchTimeMs is unchanged, so the next resume
                    // repeats the fetch.
                    ErrorDialogUtil.showErrorDialog2(error, activity);

                }
            });



        }else{
            // Within the 30 minute window, the screen is redrawn from static state without a
            // network call.
            showProfileState(profileSelection);
            FormStatus formStatus = updateSubmitState(rootView, this);
        }



    }

    /**
     * Binding needs the choice lists, so until giftCardChoices is loaded the form is not drawn and
     * only the inactive submit button is shown.
     */
    public final void showProfileState(ProfileSelection profileSelection){

        if(giftCardChoices !=null) {
            bindProfileState(profileSelection);

        }else{
            hideSubmitButtons();
        }
    }

    private void hideSubmitButtons(){

        setSubmitButtonsVisible(false, rootView, this);

    }

    /**
     * Pushes each part of the selection into its view: the tag preview, the gift card text, the
     * gender radio, and freshly built month and year dropdowns.
     */
    public final void bindProfileState(ProfileSelection profileSelection){

        View rootView =  this.rootView;

        //show offer tags
        final View categoryPreferenceContainer = ResourceUtil.getViewByString("profile_category_preference_container", rootView, this);
        bindCategoryPreview(profileSelection.offerTagSelections, categoryPreferenceContainer, rootView,  this);

        //show card in view
        bindGiftCardView(profileSelection.giftCardSelection, rootView, this);

        //show gender
        if(profileSelection.gender!=null) {
            // Only "male" and "female" check a radio; any other non-null value leaves the group as
            // it is.
            if(profileSelection.gender.equals("male")) {
                RadioButton maleRadio = (RadioButton) ResourceUtil.getViewByString("gender_male", rootView, this);
                maleRadio.setChecked(true);
            }else if(profileSelection.gender.equals("female")){
                RadioButton femaleRadio = (RadioButton) ResourceUtil.getViewByString("gender_female", rootView, this);
                femaleRadio.setChecked(true);
            }
        }


        //show month dropdown
        ArrayList monthAdapter = new ArrayList();
        // Builds "01" to "12" so the options match the format produced by formatMonth for the
        // server's monthVal.
        for(int m=0; m < 12; m++){
            int monthValue = m +1;
            monthAdapter.add(formatMonth(monthValue));
        }

        TextInputLayout dropdownMonth = (TextInputLayout) ResourceUtil.getViewByString("dropdown_month", rootView, this);
        AutoCompleteTextView monthAutoText = (AutoCompleteTextView) ResourceUtil.getViewByString("dropdown_text_id", dropdownMonth, this);
        // With no month, the "MM" placeholder is shown; validateForm treats that text as missing.
        // Input type 0 blocks keyboard entry, so values come only from the dropdown.
        if(profileSelection.month != null) {
            monthAutoText.setText(profileSelection.month, false);
            monthAutoText.setInputType(0);
        }else{
            String placeholderText =  "MM";
            monthAutoText.setText(placeholderText, false);
            monthAutoText.setInputType(0);
        }

        AppCompatActivity activity = this;
        setupDropdown(monthAutoText,monthAdapter, rootView, this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picked value is read back from the field text rather than from position, so
                // profileSelection.month holds exactly what is shown.
                profileSelection.month = getMonthText(rootView, activity);

                FormStatus formStatus =  checkSubmitState(rootView, activity);
            }
        });

        //show year dropdown
        ArrayList yearAdapter = new ArrayList();
        // Lists years from youngest down to oldest+1 and ends with the "< oldest+1" entry. For
        // example, youngest 2008 and oldest 1950 give "2008" through "1951", then "< 1951". If
        // youngest is not above oldest, only the "<" entry exists.
        for(int y=youngestBirthYear; y>oldestBirthYear; y--){
            yearAdapter.add(String.valueOf(y));
        }
        yearAdapter.add(formatYearOption(oldestBirthYear));

        TextInputLayout dropdownYear = (TextInputLayout) ResourceUtil.getViewByString("dropdown_year", rootView, this);
        AutoCompleteTextView yearAutoText = (AutoCompleteTextView) ResourceUtil.getViewByString("dropdown_text_id", dropdownYear, this);
        if(profileSelection.year != null) {

            // indexOfString matches exactly, so a stored oldest year such as "1950" is not found,
            // because the list only holds "< 1951".
            int selYearIndex = indexOfString(profileSelection.year, yearAdapter);
            String mYearEntryValText = "";
            if(selYearIndex >=0){
                mYearEntryValText = (String) yearAdapter.get(selYearIndex);
            }else{
                try {
                    // Out-of-list years are clamped for display. A year above the first option
                    // (say "2015" against "2008") shows "2008", and anything else (say "1940" or
                    // "1950") shows the last "<" entry. Only the field text changes;
                    // profileSelection.year keeps the stored value until the user picks an option.
                    if(Integer.parseInt(profileSelection.year) > Integer.parseInt((String) yearAdapter.get(0))){
                        mYearEntryValText= (String) yearAdapter.get(0);
                    }else{
                        mYearEntryValText= (String) yearAdapter.get(yearAdapter.size()-1);
                    }

                }catch (Exception e){
                    // The parse fails when the year is not numeric, or when the list holds only
                    // the "<" entry; both cases fall back to the last option.
                    mYearEntryValText= (String) yearAdapter.get(yearAdapter.size()-1);
                }
            }

            yearAutoText.setText(mYearEntryValText, false);
            yearAutoText.setInputType(0);
        }else{
            // The "YYYY" placeholder, like "MM", is treated as missing by validateForm.
            String placeholderText =  "YYYY";
            yearAutoText.setText(placeholderText, false);
            yearAutoText.setInputType(0);
        }


        setupDropdown(yearAutoText,yearAdapter, rootView, this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getYearText turns the "< N" entry back into the oldest year, so the stored value
                // is always a plain year string whenever the user picked a listed option.
                profileSelection.year = getYearText(rootView, activity);

                FormStatus formStatus = checkSubmitState(rootView, activity);
            }
        });
    }

    /**
     * The form's current choices. The private constructor limits creation to the enclosing class,
     * which makes the single static instance above.
     */
    public static class ProfileSelection{

        public ArrayList offerTagSelections;
        public GiftCardPreferenceData giftCardSelection;
        /**
         * Declared static, together with month and year, so these belong to the nested class
         * itself, and any reference such as profileSelection.gender reads the same shared value.
         */
        public static String gender;
        public static String month;
        public static String year;

        private ProfileSelection() {
        }

    }

    /**
     * Immutable result of validateForm; incomplete is true when any required choice is missing.
     */
    public static class FormStatus {

        public final boolean incomplete;

        public FormStatus(boolean isIncomplete) {
            incomplete = isIncomplete;
        }
    }


    /**
     * Opens the offer tag dialog. The container, root view and activity are kept so
     * OfferTagResponse can redraw the preview afterwards.
     */
    public static class OfferTagClickListener implements View.OnClickListener  {


        private final ProfileDetailActivity profileActivity;
        private final AppCompatActivity appCompatActivity;
        private final View container;
        private final View rootView;

        public OfferTagClickListener(ProfileDetailActivity profileDetailActivity, AppCompatActivity appCompatActivity, View container,
                                     View rootView) {

            this.profileActivity = profileDetailActivity;
            this.appCompatActivity = appCompatActivity;
            this.container = container;
            this.rootView = rootView;

        }

        @Override
        public void onClick(View v) {

            // Passes the current selected tags and the loaded tag choices; the result comes back
            // through OfferTagResponse.onClick.
            OfferTagPreferenceDialogUtil.showOfferTagPreference(
                    getProfileSelection().offerTagSelections,
                    getOfferTagChoices(),
                    appCompatActivity,
                    new OfferTagResponse(OfferTagClickListener.this)
            );

        }
    }

    /**
     * Opens the gift card dialog, but only after the choices have been loaded.
     */
    public static class GiftCardClickListener implements View.OnClickListener {

        private final ProfileDetailActivity profileActivity;
        private final AppCompatActivity appCompatActivity;
        private final Context context;

        private final View rootView;

        public GiftCardClickListener(ProfileDetailActivity profileDetailActivity, AppCompatActivity appCompatActivity, Context context,
                                     View rootView) {

            this.profileActivity = profileDetailActivity;
            this.appCompatActivity = appCompatActivity;
            this.context = context;
            this.rootView = rootView;

        }

        @Override
        public void onClick(View v) {

            // Before the first fetch succeeds there is nothing to choose from, so a localized
            // loading message is shown instead of the dialog.
            if (getGiftCardChoices() == null) {

                String loadingMsg = LocStringUtil.getLocString(R.string.profile_preference_loading_msg, appCompatActivity);

                ToastUtil.showToast(loadingMsg, appCompatActivity);


            } else {

                // The dialog receives the index of the current card, or -1 when none is selected
                // or it is not in the list.
                int selectedIndex = indexOfGiftCard(getProfileSelection().giftCardSelection, getGiftCardChoices());

                GiftCardPreferenceDialogUtil.showGiftCardPreference(selectedIndex, getGiftCardChoices(), appCompatActivity, new GiftCardResponse(GiftCardClickListener.this));
            }


        }

    }




    /**
     * Precondition: giftCardSelection and its brandType are non-null; the submit click guarantees
     * the first through validateForm. The PayPal email is sent only for brandType "PAYPAL",
     * otherwise null.
     */
    public static void sendProfileUpdate(Activity activity) {

        String brandType = profileSelection.giftCardSelection.brandType;
        String giftCardPreferenceId = profileSelection.giftCardSelection.giftCardPreferenceId;


        String mPayPalEmail = null;

        if(brandType.equals("PAYPAL")) {
            mPayPalEmail = GlobalVar.sPayPalEmail;
        }


        ProfileUpdateRequest.sendProfileInfo(
                profileSelection.offerTagSelections,
                giftCardPreferenceId,
                mPayPalEmail,
                profileSelection.gender,
                profileSelection.month,
                profileSelection.year,
                null,
                activity,
                new ProfileUpdateRequest.IRequestResponse() {
                    @Override
                    public void onStartService() {

                        LoaderDialogUtil.showLoader(activity);
                    }

                    @Override
                    public void onFinally() {

                        LoaderDialogUtil.hideLoader();
                    }

                    @Override
                    public void onSuccess(ProfileUpdateRequest.ResponseInfo responseInfo) {

                        // After a successful update, the "bdg_profile" reminder is deleted.
                        // handleTimeReset runs only when that badge is not yet recorded as
                        // achieved.
                        DbBonusPage.deleteSingleReminder("bdg_profile");
                        boolean isHasBadgeProfile = DbBadgesRowData.checkHasBadgeAchieved("bdg_profile");
                        if(!isHasBadgeProfile){
                            LibUtil.handleTimeReset();
                        }

                        // Opens the main activity, stores the returned reward level stats, and
                        // closes this screen.
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                        DbHome.updateRewardLevelStatsEntry(responseInfo.profileRewardLevelStatData, activity);
                        activity.finish();

                        // Forces the next visit to fetch again instead of showing cached data from
                        // before the update.
                        lastFetchTimeMs=0;

                        LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo,  activity);


                        ToastUtil.showToast(LocStringUtil.getLocString(R.string.profile_success_profile_updated, activity), activity);


                    }

                    @Override
                    public void onError(ErrorParseUtil.ErrorObject error) {

                        ErrorDialogUtil.showErrorDialog2(error, activity);

                    }
                }
        );
    }


    /**
     * Month values are shown with two digits: 3 becomes "03", 12 stays "12".
     */
    public static String formatMonth(int monthValue){
        return formatTwoDigits(monthValue);
    }


    public static String formatTwoDigits(int n) {
        // %02d left-pads with zeros to width 2: 7 gives "07", and 123 gives "123" because the
        // width is a minimum.
        return String.format("%02d", n);
    }

    public static void updateCategoryPreview( ArrayList offerTagSelections, View container, View rootView, Activity activity) {


        bindCategoryPreview(offerTagSelections, container, rootView, activity);

    }
    /**
     * offerTagSelections must not be null, since its size is read. The list is sorted in place, so
     * the caller's list, usually profileSelection.offerTagSelections, is reordered as well.
     */
    public static void bindCategoryPreview(ArrayList offerTagSelections,View container, View rootView, Activity activity){

        ImageView categoryIcon = (ImageView) ResourceUtil.getViewByString("profile_category_preference_icon1", container, activity);
        TextView categoryMsg = (TextView) ResourceUtil.getViewByString("category_preference_placeholder", container, activity);

        String displayText = "";
        if (offerTagSelections.size() > 0) {

            // sort the list
            Collections.sort(offerTagSelections, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareOfferTags( (OfferTagData)o1,  (OfferTagData)o2);
                        }

                        public int compareOfferTags( OfferTagData o1,  OfferTagData o2)
                        {
                            return o1.tagId.compareToIgnoreCase(o2.tagId);

                        }
                    }
            );

            // A non-empty selection gets the tinted edit icon; an empty one gets the plus icon in
            // the secondary text color.
            int iconId = ResourceUtil.getDrawableIdFromString("icon_edit", activity);
            Drawable iconDrawable = ResourceUtil.getDrawable1(iconId, activity);
            int iconFilterColor = ResourceUtil.getColor2("profile_add_preference_icon_tint", activity);
            DrawableUtil.tintDrawableColor(iconFilterColor, iconDrawable);
            categoryIcon.setImageDrawable(iconDrawable);

            for (int i = 0; i < offerTagSelections.size(); i++) {


                OfferTagData offerTagData = (OfferTagData) offerTagSelections.get(i);

                // Joins display names with ", " and no trailing separator: ["Food", "Games"] gives
                // "Food, Games", and a single tag shows alone.
                if (i < offerTagSelections.size() - 1) {

                    displayText = displayText + offerTagData.tagChoiceDisp + ", ";

                } else {
                    displayText = displayText + offerTagData.tagChoiceDisp;
                }
            }
            categoryMsg.setText(displayText);


        } else {
            int iconId = ResourceUtil.getDrawableIdFromString("icon_plus_sign", activity);
            Drawable iconDrawable = ResourceUtil.getDrawable1(iconId, activity);
            int iconFilterColor = ResourceUtil.getColor2("text_secondary", activity);
            DrawableUtil.tintDrawableColor(iconFilterColor, iconDrawable);
            categoryIcon.setImageDrawable(iconDrawable);

            displayText = LocStringUtil.getLocString(R.string.profile_category_placeholder, activity);
            categoryMsg.setText(displayText);
        }

        // Each tag redraw revalidates the form, so selecting or clearing tags toggles the submit
        // buttons.
        updateSubmitState(rootView, activity);

    }

    public static void updateGiftCardSelection(GiftCardPreferenceData giftCardSelection, View rootView,  Activity activity){

        bindGiftCardView(giftCardSelection, rootView, activity);
    }
    /**
     * Shows "title (country)" or a placeholder. The PayPal row is visible only for brandType
     * "PAYPAL", and the pulse animation shows only while no PayPal email is stored.
     */
    public static void bindGiftCardView(GiftCardPreferenceData giftCardSelection, View rootView,  Activity activity){



        TextView textView = (TextView) ResourceUtil.getViewByString("giftcard_preference_placeholder", rootView, activity);

        View paypalAddressContainer = ResourceUtil.getViewByString("paypal_address_input_container", rootView, activity);

        if (giftCardSelection != null) {


            // For example, title "Gift" and country "US" are shown as "Gift (US)".
            String displayText = giftCardSelection.title + " (" + giftCardSelection.country + ")";
            textView.setText(displayText);


            if (giftCardSelection.brandType.equals("PAYPAL")) {

                TextView paypalEmailUsername = (TextView) ResourceUtil.getViewByString("paypal_address_value", paypalAddressContainer, activity);

                View paypalAnimation = ResourceUtil.getViewByString("animation_paypal_pulse", paypalAddressContainer, activity);



                paypalAddressContainer.setVisibility(View.VISIBLE);


                // A stored email replaces the placeholder and stops the animation that draws
                // attention to the row.
                if(GlobalVar.sPayPalEmail!=null) {
                    paypalEmailUsername.setText(GlobalVar.sPayPalEmail);
                    paypalAnimation.setVisibility(View.GONE);
                }else{


                    String paypalPlaceholder = LocStringUtil.getLocString(R.string.rewards_paypal_placeholder, activity);

                    paypalEmailUsername.setText(paypalPlaceholder);
                    paypalAnimation.setVisibility(View.VISIBLE);
                }


            } else {
                paypalAddressContainer.setVisibility(View.GONE);
            }


        } else {

            String displayText = LocStringUtil.getLocString(R.string.profile_giftcard_placeholder, activity);
            textView.setText(displayText);
            paypalAddressContainer.setVisibility(View.GONE);

        }

        // Revalidates after each gift card redraw, because the card is one of the required fields.
        updateSubmitState(rootView, activity);
    }

    /**
     * Handles the email dialog opened while picking a PayPal card. The card is committed only in
     * onClickConfirm, after an email has been confirmed.
     */
    public static class PayPalConfirmResponse implements PayPalInputDialogUtil.IResponse {

        private final GiftCardResponse giftCardResponse;
        private final GiftCardPreferenceData giftCard;

        public PayPalConfirmResponse(GiftCardResponse giftCardResponse, GiftCardPreferenceData giftCard) {

            this.giftCardResponse = giftCardResponse;
            this.giftCard = giftCard;
        }

        @Override
        public void onClickConfirm(String mPaypalEmail) {

            GlobalVar.sPayPalEmail = mPaypalEmail;

            ProfileDetailActivity.getProfileSelection().giftCardSelection = giftCard;
            // The redraw reuses the root view and activity kept by the original
            // GiftCardClickListener.
            updateGiftCardSelection(giftCard, giftCardResponse.clickListener.rootView, giftCardResponse.clickListener.appCompatActivity);
        }
    }



    /**
     * Returns the raw field text, which may be the "MM" placeholder; validateForm treats that as
     * missing.
     */
    public static String readMonthText( View rootView, Activity activity){
        TextInputLayout dropdownMonth = (TextInputLayout) ResourceUtil.getViewByString("dropdown_month", rootView, activity);
        AutoCompleteTextView monthAutoText = (AutoCompleteTextView) ResourceUtil.getViewByString("dropdown_text_id", dropdownMonth, activity);
        return  monthAutoText.getText().toString();
    }

    public static String readYearText( View rootView, Activity activity){
        TextInputLayout dropdownYear = (TextInputLayout) ResourceUtil.getViewByString("dropdown_year", rootView, activity);
        AutoCompleteTextView yearAutoText = (AutoCompleteTextView) ResourceUtil.getViewByString("dropdown_text_id", dropdownYear, activity);
        String yearStr = yearAutoText.getText().toString();
        // the "< year" option stands for the oldest year
        if(yearStr.equals(formatYearOption(oldestBirthYear))){
            yearStr = String.valueOf(oldestBirthYear);
        }
        return yearStr;
    }

    /**
     * Labels the last year option as one above the given year: 1950 becomes "< 1951".
     */
    public static String formatYearOption(int dateVal){
        return "< "+(dateVal + 1);
    }

    /**
     * Handles the email dialog opened from the PayPal row. The card stays the same, and only the
     * email and the row's display change.
     */
    public static class PayPalEmailResponse implements PayPalInputDialogUtil.IResponse {

        private final PayPalClickListener clickListener;

        public PayPalEmailResponse(PayPalClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClickConfirm(String mPaypalEmail) {

            GlobalVar.sPayPalEmail = mPaypalEmail;

            GiftCardPreferenceData giftCardPreferenceData = ProfileDetailActivity.getProfileSelection().giftCardSelection;

            updateGiftCardSelection(giftCardPreferenceData, clickListener.rootView, clickListener.appCompatActivity);
        }
    }

    /**
     * Lets the user edit the PayPal email for a card that is already selected.
     */
    public static class PayPalClickListener implements View.OnClickListener {

        private final ProfileDetailActivity profileActivity;
        private final Context context;


        private final View rootView;
        private final AppCompatActivity appCompatActivity;

        public PayPalClickListener(ProfileDetailActivity profileDetailActivity,Context context,
                                   View rootView, AppCompatActivity appCompatActivity) {

            this.profileActivity = profileDetailActivity;
            this.context = context;
            this.rootView = rootView;
            this.appCompatActivity = appCompatActivity;

        }

        @Override
        public void onClick(View v) {

            //check that gift card exist
            GiftCardPreferenceData giftCardPreferenceData = ProfileDetailActivity.getProfileSelection().giftCardSelection;

            // The click does nothing unless a card is selected and its brandType is "PAYPAL"; the
            // row is only visible in that case anyway.
            if (giftCardPreferenceData != null) {

                boolean isGiftCardPayPal = ProfileDetailActivity.getProfileSelection().giftCardSelection.brandType.equals("PAYPAL");
                boolean isPayPalTxtPlaceholder = ProfileDetailActivity.getProfileSelection().giftCardSelection.brandType.equals("PAYPAL");
                if(isGiftCardPayPal && isPayPalTxtPlaceholder) {


                    PayPalInputDialogUtil.showPayPalInput(GlobalVar.sPayPalEmail, context, new PayPalEmailResponse(PayPalClickListener.this));

                }
            }



        }
    }
    
    /**
     * Wires a dropdown: the item click listener stores the choice, and the adapter supplies the
     * option strings.
     */
    public static void setupDropdown(AutoCompleteTextView autoCompleteTextView, ArrayList options, View rootView, Activity activity, AdapterView.OnItemClickListener onItemClickListener){

        //assign change monitoring listeners
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });

        autoCompleteTextView.setOnItemClickListener(onItemClickListener);

        //create an adapter
        ArrayAdapter arrayAdapter = createDropdownAdapter(options, activity);
        autoCompleteTextView.setAdapter(arrayAdapter);

    }

    /**
     * Returns the first index whose string equals val, matching case-sensitively, or -1 when val
     * is null or absent. Every list element must be a String.
     */
    public static int indexOfString(String val, ArrayList list){

        int index =-1;

        if(val!=null){
            for (int i=0; i<list.size(); i++){
                String selectionVal = (String) list.get(i);
                if(selectionVal.equals(val)){
                    index = i;
                    break;
                }
            }
        }
        return index;

    }

    /**
     * Matches cards by giftCardPreferenceId, not by reference, so a card object from the server is
     * found in a separately loaded choice list. It returns -1 for a null selection; otherwise
     * giftCardChoices must be non-null.
     */
    public static int indexOfGiftCard(GiftCardPreferenceData selectedGiftCard, ArrayList giftCardChoices){

        int index =-1;

        if(selectedGiftCard!=null){
            for (int i=0; i<giftCardChoices.size(); i++){
                GiftCardPreferenceData choiceGiftCard = (GiftCardPreferenceData) giftCardChoices.get(i);
                if(choiceGiftCard.giftCardPreferenceId.equals(selectedGiftCard.giftCardPreferenceId)){
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Each option row uses the layout resolved by name.
     */
    public static ArrayAdapter createDropdownAdapter(ArrayList optionsList, Activity activity){
        int layoutId = ResourceUtil.getLayoutIdFromString("component_dropdown_adapter_entry",activity);
        return new ArrayAdapter(activity, layoutId, optionsList);
    }

    /**
     * Maps the checked radio to "male" or "female". When nothing is checked, the id matches
     * neither and the result is null, which validateForm counts as missing.
     */
    public static String getGenderFromGroup(RadioGroup radioGroup, Activity activity){

        String mGender = null;

        int selectedId = radioGroup.getCheckedRadioButtonId();

        if(selectedId==ResourceUtil.getViewIdFromString("gender_male", activity)) {

            mGender = "male";

        }else if(selectedId==ResourceUtil.getViewIdFromString("gender_female", activity)) {
            String genderFemaleStr = LocStringUtil.getLocString(R.string.profile_female, activity);
            mGender = "female";
        }

        return mGender;

    }

    /**
     * Validates, then shows exactly one of the two submit buttons: the active one when complete,
     * the inactive one otherwise.
     */
    public static  FormStatus updateSubmitState( View rootView, Activity activity){

        FormStatus formStatus = validateForm(rootView, activity);

        if(formStatus.incomplete){
            setSubmitButtonsVisible(false, rootView, activity);
        }else{
            setSubmitButtonsVisible(true, rootView, activity);
        }

        return formStatus;
    }
    /**
     * Same as updateSubmitState; the listeners call it after each user change.
     */
    public static FormStatus checkSubmitState( View rootView, Activity activity){

        return updateSubmitState(rootView, activity);
    }

    /**
     * Decides only from the static profileSelection, not from the views. Any empty tag list,
     * missing card or gender, or placeholder month or year marks the form incomplete.
     */
    public static FormStatus validateForm(View rootView, Activity activity){

        boolean isIncomplete =false;

        if(profileSelection.offerTagSelections==null || profileSelection.offerTagSelections.size()==0){
            isIncomplete = true;

        }

        if(profileSelection.giftCardSelection ==null){
            isIncomplete = true;
        }

        if(profileSelection.gender ==null){
            isIncomplete = true;
        }

        if(profileSelection.month ==null || profileSelection.month.equals("MM")){
            isIncomplete = true;
        }

        if(profileSelection.year ==null || profileSelection.year.equals("YYYY")){
            isIncomplete = true;
        }

        return new FormStatus(isIncomplete);
    }



    /**
     * The two buttons always have opposite visibility, so one tappable control is shown.
     */
    public static void setSubmitButtonsVisible(boolean show, View rootView, Context context){

        Button submitButton = (Button) ResourceUtil.getViewByString("submit_profile_btn", rootView, context);
        Button submitButtonInactive = (Button) ResourceUtil.getViewByString("submit_profile_btn_inactive", rootView, context);

        if(show) {
            submitButton.setVisibility(View.VISIBLE);
            submitButtonInactive.setVisibility(View.GONE);
        }else{
            submitButton.setVisibility(View.GONE);
            submitButtonInactive.setVisibility(View.VISIBLE);
        }
    }

    public static void setLastFetchTime(long timeMs){
        lastFetchTimeMs = timeMs;
    }

    public static View getRootView(ProfileDetailActivity profileDetailActivity){
        return profileDetailActivity.rootView;
    }

    public static ArrayList getGiftCardChoices(){
        return giftCardChoices;
    }

    public static ArrayList getOfferTagChoices(){
        return offerTagChoices;
    }

    public static void setYoungestBirthYear(int year){
        youngestBirthYear = year;
    }
    public static void setOldestBirthYear(int year){
        oldestBirthYear = year;
    }

    /**
     * The app bar's back action finishes this activity.
     */
    private static void initAppBar(String title, AppCompatActivity activity){



        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar_default);

        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {

                activity.finish();


            }
        }, (Activity) activity);


    }

    public static void setOfferTagChoices(ArrayList offerTagChoices){
        ProfileDetailActivity.offerTagChoices = offerTagChoices;
    }
    public static void setGiftCardChoices(ArrayList giftCardChoices){
        ProfileDetailActivity.giftCardChoices = giftCardChoices;
    }

    /**
     * Handles the gift card dialog result. A PayPal card first asks for an email, and
     * PayPalConfirmResponse commits it; any other card is committed and drawn at once.
     */
    public static class GiftCardResponse implements GiftCardPreferenceDialogUtil.IResponse {

        private final GiftCardClickListener clickListener;

        public GiftCardResponse(GiftCardClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(GiftCardPreferenceData giftCardPreferenceData) {

            if(giftCardPreferenceData.brandType.equals("PAYPAL")){

                // The chosen card is passed along because the selection does not change until the
                // email is confirmed.
                PayPalInputDialogUtil.showPayPalInput(GlobalVar.sPayPalEmail, clickListener.context,  new PayPalConfirmResponse(GiftCardResponse.this, giftCardPreferenceData));

            }else{

                ProfileDetailActivity.getProfileSelection().giftCardSelection = giftCardPreferenceData;
                updateGiftCardSelection(giftCardPreferenceData, clickListener.rootView, clickListener.appCompatActivity);

            }
        }
    }

    /**
     * Handles the offer tag dialog result by replacing the stored selection and redrawing the
     * preview, which also revalidates the form.
     */
    public static class OfferTagResponse implements OfferTagPreferenceDialogUtil.IResponse {

        private final OfferTagClickListener clickListener;

        public OfferTagResponse(OfferTagClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(ArrayList mCategorySelection) {

            // The dialog's list is stored as is, and bindCategoryPreview then sorts that same list
            // in place.
            ProfileDetailActivity.getProfileSelection().offerTagSelections = mCategorySelection;

            ProfileDetailActivity.updateCategoryPreview(
                    getProfileSelection().offerTagSelections,
                    clickListener.container,
                    clickListener.rootView,
                    clickListener.appCompatActivity);
        }
    }

    public static String getMonthText( View rootView, Activity activity){
        return readMonthText(rootView, activity);
    }

    public static String getYearText( View rootView, Activity activity){
        return readYearText(rootView, activity);
    }

    /**
     * Three completion outcomes. allTypes returns a new array in declaration order each time it is
     * called.
     */
    public enum CompletionResponseType {

        RETURN_AND_REFRESH,
        RETURN_ONLY,
        NONE;

        private CompletionResponseType() {
        }

        public static CompletionResponseType[] allTypes(){
            return new CompletionResponseType[]{ RETURN_AND_REFRESH, RETURN_ONLY, NONE };
        }

    }

}
