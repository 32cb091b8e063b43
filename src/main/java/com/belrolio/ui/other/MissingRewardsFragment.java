/*
 * Drives a form for reporting a missing reward on an in-progress offer: the user attaches up to
 * three photos, picks one goal and may add notes before submitting. The form state lives in static
 * fields: the offer, the page info, the selected photos keyed by slot id and the chosen goal
 * radio. SubmitClickListener and PrecheckConfirmListener read that state too. onCreateView wires
 * the photo slots, notes and goal radios with the content hidden; onResume fetches page info or
 * reuses a recent cached copy, and renderPage then shows the content, applies blocked or normal
 * mode and enables submit only when validateForm finds no errors. Each photo pick, photo delete
 * and goal change calls refreshPage again, so the form and the submit button stay in step.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.MissingRewardsPageRequest;
import com.belrolio.http_request.SubmitMissingRewardsRequest;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferModel;
import com.belrolio.model.SingleGoalData;
import com.belrolio.util.ButtonUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PhotoAccessUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StoragePermissionUtil;
import com.belrolio.util.TextViewUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.UriFilePathUtil;
import com.belrolio.util.UriUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.MissingRewardSucessDialogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * setOfferAndListener must run before onCreateView, because buildGoalRadios reads
 * offerData.goalList while the view is being built.
 */
public class MissingRewardsFragment extends Fragment {

    public static final String LOG_TAG = "MissingRewardsFragment";

    //region - Member
    static public InProgressOfferData offerData;
    /**
     * Called from the success popup after a submission; may be null, and onSuccess checks for that
     * before calling it.
     */
    static public ISubmitSuccess submitSuccessListener;

    /**
     * Raw map from a slot id such as add_img_id_2 to the Uri picked for that slot, so reads cast
     * keys to String and values to Uri. onCreateView replaces it with a new map, and each accepted
     * pick replaces it with the deduped copy.
     */
    static public HashMap selectedPhotos; // photoSlotId as key
    /**
     * Last radio the user checked; onCreateView resets it to null, and while it is null getGoalId
     * returns null, which validateForm reports as a missing goal.
     */
    static public RadioButton selectedGoalRadio;
    /**
     * Server response for the page; null means not fetched yet, or dropped because the offer
     * changed or the cached response blocked submission.
     */
    static public MissingRewardsPageRequest.ResponseInfo pageInfo;

    /**
     * Stamp of the last successful page fetch, taken from TimeUtil.getCurrentTimeMs; reloadPage
     * compares it with a threshold to decide whether to refetch.
     */
    public static long sFetchTS_MissingRewardTs;
    //endregion

    public View rootView;
    public TextView fileSizeLimitText;
    /**
     * Flipped by the notes watcher while submitting is not allowed; when it is already set, the
     * next edit shows the blocked message and empties the notes.
     */
    public boolean textBlockedWarned;
    public EditText notesEditText;
    public Button submitButton;
    public TextView photoErrorText;
    public TextView goalErrorText;
    public TextView notesCharCountText;
    public ActivityResultLauncher photoLauncher;
    /**
     * The EditText's own filters plus one trailing LengthFilter slot, which applyPageInfo replaces
     * with the server's notesMaxNumChar.
     */
    public InputFilter[] notesFilters;
    /**
     * One RadioButton per entry of offerData.goalList, in list order, built by buildGoalRadios.
     */
    public ArrayList goalRadioButtons;

    //region - Photo Slot
    public final int maxPhotoCount = 3;

    /**
     * Result of reading the selected photos. A null type means success, and files then holds one
     * RequestUtil.MyFileInfo per Uri. EXCEPTION leaves files null. SIZE_EXCEEDED keeps the files,
     * but their total is over the limit.
     */
    public static class FileLoadResult {
        public final FileLoadError type;
        public final String errorMessage;
        public final ArrayList files;

        public FileLoadResult(FileLoadError type, Exception e, ArrayList files) {
            this.type = type;
            // Prefers the exception's message and falls back to ExceptionUtil's string form when
            // that message is null; a null exception gives a null message.
            this.errorMessage = e != null ? (e.getMessage() != null ? e.getMessage() : ExceptionUtil.getStringFromException2(e, 2)) : null;
            this.files = files;
        }
    }

    public enum FileLoadError {
        EXCEPTION, SIZE_EXCEEDED;

        public static FileLoadError[] getAll() {
            return FileLoadError.values();
        }
    }

    /**
     * A non-null Uri hides the plus sign, loads the thumbnail and shows the delete button; null
     * does the reverse and passes null to displayImage1 for the image.
     */
    public static void updatePhotoSlot(Uri fileUri, ImageView addImg, ImageView mainImg, View deleteImgContainer, Activity activity) {
        if (fileUri != null) {
            String imgUri = fileUri.toString();
            addImg.setVisibility(View.GONE);
            ImageUtil.displayImage1(imgUri, mainImg, 0, activity);
            deleteImgContainer.setVisibility(View.VISIBLE);
        } else {
            addImg.setVisibility(View.VISIBLE);
            ImageUtil.displayImage1(null, mainImg, 0, activity);
            deleteImgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every slot from selectedPhotos, so a slot whose Uri was dropped by dedupe goes back
     * to the empty state; with a count of 3 it visits add_img_id_1 to add_img_id_3.
     */
    public static void restorePhotos(final int maxPhotoCount, View rootView, final Activity activity) {
        for (int i = 0; i < maxPhotoCount; i++) {
            String photoSlotId = getPhotoSlotId(i + 1);
            View el = ResourceUtil.getViewByString(photoSlotId, rootView, activity);
            ImageView mainImg = (ImageView) ResourceUtil.getViewByString("img_main_id", el, activity);
            ImageView addImg = (ImageView) ResourceUtil.getViewByString("plus_sign_id", el, activity);
            View deleteIconContainer = ResourceUtil.getViewByString("icon_img_delete_container", el, activity);

            updatePhotoSlot((Uri) selectedPhotos.get(photoSlotId), addImg, mainImg, deleteIconContainer, activity);
        }
    }

    /**
     * Slot ids are 1-based: callers pass index + 1, so loop index 0 becomes add_img_id_1.
     */
    public static String getPhotoSlotId(int i) {
        return "add_img_id_" + i;
    }

    /**
     * Keeps, in slot order 1..maxPhotoCount, the first slot for each distinct file path and drops
     * later slots that point at the same path. For example, slot1=a.jpg, slot2=b.jpg and
     * slot3=a.jpg give {slot1, slot2}. A map with fewer than two entries comes back unchanged. So
     * does the input map when resolving any path throws.
     */
    public static HashMap dedupePhotos(final int maxPhotoCount, HashMap selectedPhotos, Context context) {
        // De-dupe all photos,
        HashMap prunedSelectedPhotos = new HashMap();

        try {
            if (selectedPhotos.size() >= 2) {
                HashMap dedupeCheck = new HashMap();

                for (int i = 0; i < maxPhotoCount; i++) {
                    String photoSlotId = getPhotoSlotId(i + 1);
                    Uri uri = (Uri) selectedPhotos.get(photoSlotId);

                    if (uri != null) {
                        String path = UriFilePathUtil.getPath(context, uri);

                        // HashMap accepts a null key, so two Uris whose paths both resolve to null
                        // also count as duplicates and only the first slot is kept.
                        if (dedupeCheck.get(path) == null) {
                            dedupeCheck.put(path, true);

                            prunedSelectedPhotos.put(photoSlotId, uri);
                        }
                    }
                }

                return prunedSelectedPhotos;
            }
        } catch (Exception e) {
            // ignore;
        }

        return selectedPhotos;
    }

    // Loads the selected files and shows an error dialog if they can't be used
    public static FileLoadResult validateFiles(String photoSlotId, HashMap selectedPhotos, ActivityResultLauncher photoLauncher, Activity activity) {
        // Reads every Uri in the map, not only the new one, so the size check covers the running
        // total of all photos. On EXCEPTION, the dialog's button asks for storage permission
        // through the launcher. On SIZE_EXCEEDED, the button removes photoSlotId from the map it
        // was given. For a new pick that map is the caller's copy, so the shared selection is
        // untouched.
        ArrayList photos = getUriList(selectedPhotos);

        FileLoadResult loadResult = buildFileInfos(photos, activity);

        if (loadResult.type == FileLoadError.EXCEPTION) {
            String errorMsg = "Under App Info > " + LibResource.getAppName(activity) + ", ";
            errorMsg += "please allow permissions for either 'File and Media' or 'Storage' depending on your OS.";
            errorMsg += "\n";
            errorMsg += "\n";
            if (loadResult.errorMessage != null) {
                errorMsg += loadResult.errorMessage;
            }


            String title = "File Access Error";
            DialogUtil.showGenericAlertDialog1(title, errorMsg, activity, new DialogUtil.IDialogResponse() {
                @Override
                public void onClickRsponse(final AlertDialog dialog, DialogUtil.ResponseType responseOption) {
                    dialog.dismiss();

                    StoragePermissionUtil.requestPermission(activity, photoLauncher);
                }
            });

            // The EXCEPTION result returns right after the dialog is shown, without waiting for
            // the user's click.
            return loadResult;
        } else if (loadResult.type == FileLoadError.SIZE_EXCEEDED) {
            DialogUtil.showGenericAlertDialog1(null, pageInfo.popupErrorFileSizeMsg, activity, new DialogUtil.IDialogResponse() {
                @Override
                public void onClickRsponse(final AlertDialog dialog, DialogUtil.ResponseType responseOption) {
                    // Null when called from the submit path, where no single slot is to blame for
                    // the total size.
                    if (photoSlotId != null) {
                        selectedPhotos.remove(photoSlotId);
                    }

                    dialog.dismiss();
                }
            });
        }

        // Reached for success and SIZE_EXCEEDED; in the latter case the dialog is only shown, and
        // the caller already has the result before any click.
        return loadResult;
    }

    /**
     * Order follows HashMap iteration, not slot order, and null values are skipped; an empty map
     * gives an empty list.
     */
    public static ArrayList getUriList(HashMap selectedPhotos) {
        ArrayList uris = new ArrayList();

        for (Iterator it = selectedPhotos.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();

            String key = (String) pair.getKey();
            Uri uri = (Uri) pair.getValue();

            if (uri != null) {
                uris.add(uri);
            }
        }

        return uris;
    }

    /**
     * Stops at the first Uri that fails (path lookup, file open or MIME lookup) and returns
     * EXCEPTION with null files. Otherwise it sums the byte sizes and compares them with
     * pageInfo.totalMaxSizeBytes, so pageInfo must already be set. For example, files of 3,000,000
     * and 2,500,000 bytes total 5,500,000, which against a limit of 5,000,000 gives SIZE_EXCEEDED.
     * An empty list totals 0 and succeeds.
     */
    public static FileLoadResult buildFileInfos(ArrayList photoUris, Context context) {
        ArrayList fileInfos = new ArrayList();
        Exception exception = null;

        for (int i = 0; i < photoUris.size(); i++) {
            Uri uri = (Uri) photoUris.get(i);

            try {
                // Build file
                String filePath = UriFilePathUtil.getPath(context, uri);
                // A null path makes File's constructor throw NullPointerException, which the catch
                // turns into EXCEPTION.
                File file = new File(filePath);
                FileInputStream fileIn = new FileInputStream(file);
                BufferedInputStream buf = new BufferedInputStream(fileIn);
                String name = file.getName();
                long sizeInBytes = getFileSize(file);
                String mimeType = UriUtil.getMimeType(context, uri);

                // The buffered stream opened here is handed to MyFileInfo still open, for the
                // request to read later.
                RequestUtil.MyFileInfo fileInfo = new RequestUtil.MyFileInfo(uri, name, sizeInBytes, mimeType, buf);
                fileInfos.add(fileInfo);
            } catch (Exception e) {
                exception = e;
                break;
            }
        }

        FileLoadError error = null;

        if (exception != null) {
            fileInfos = null;
            error = FileLoadError.EXCEPTION;
            Log.d(LOG_TAG, exception.getMessage() != null ? exception.getMessage() : ExceptionUtil.getStringFromException2(exception, 2));
        } else if (fileInfos != null && getTotalFileSize(fileInfos) > pageInfo.totalMaxSizeBytes) {
            error = FileLoadError.SIZE_EXCEEDED;
        }

        return new FileLoadResult(error, exception, fileInfos);
    }

    /**
     * Get file size in bytes
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * For example, sizes of 1,200 and 800 bytes sum to 2,000; the long sum avoids int overflow for
     * large files.
     */
    public static long getTotalFileSize(ArrayList fileInfos) {
        long totalSize = 0;

        for (int i = 0; i < fileInfos.size(); i++) {
            totalSize += ((RequestUtil.MyFileInfo) fileInfos.get(i)).fileSizeBytes;
        }

        return totalSize;
    }
    //endregion

    //region - App Bar

    private static void setupAppBar(String headerTitle, final AppCompatActivity activity) {
        // The app bar's callback clears the static offer before finishing the activity, so no
        // later screen picks up this offer from here.
        final AppBarLayout appBarLayout = activity.findViewById(R.id.appbar_default);

        ThemeWidgetUtil.initAppBarDefault(appBarLayout, headerTitle, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                setOfferData(null);

                activity.finish();
            }
        }, activity);
    }
    //endregion

    //region - Select Goal
    public static String getGoalId(Activity activity) {
        // The goal id depends on the reward type
        String goalId = null;

        // Null while no radio is selected. MULTI and SPECIAL_CPI offers send the goalId of the
        // SingleGoalData tagged on the radio; every other reward type sends a fixed placeholder id
        // once any radio is checked.
        if (selectedGoalRadio != null) {
            if (offerData.rewardTypeEnum == OfferModel.RewardType.MULTI || offerData.rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI) {
                SingleGoalData goalData = (SingleGoalData) selectedGoalRadio.getTag();
                goalId = goalData.goalId;
            } else {
                // Other reward types send a dummy goal id
                goalId = "dummy_single_offer";
            }
        }

        return goalId;
    }

    /**
     * Makes the radios behave as one single-choice group even though each sits in its own inflated
     * item: checking one unchecks all the others and records it in selectedGoalRadio. Each
     * setChecked(false) on a sibling re-enters this listener through the unchecked branch. Every
     * call, checked or not, ends in onGoalChanged, which re-renders the page.
     */
    public static CompoundButton.OnCheckedChangeListener createGoalCheckListener(final ArrayList goalRadioButtons, final GoalChangeListener listener) {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                    // Loop through goal radio buttons to:
                    //  Check the selected radio button
                    //  Uncheck the rest
                    for (int i = 0; i < goalRadioButtons.size(); i++) {
                        RadioButton radioButton = (RadioButton) goalRadioButtons.get(i);

                        int radioButtonId = radioButton.getId();

                        if (radioButton == button) {
                            radioButton.setChecked(true);
                            selectedGoalRadio = radioButton;
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                } else {
                    button.setChecked(false);
                }

                listener.onGoalChanged();
            }
        };
    }

    /**
     * Clears the group and then inflates one item per goal in offerData.goalList, so a rebuild
     * never duplicates items. Under-review and achieved goals are disabled and toast on click. A
     * goal whose points string is null or "0" is disabled as not eligible. Any other goal stays
     * enabled, and a tap anywhere on its container checks the radio.
     */
    public static ArrayList buildGoalRadios(RadioGroup radioGroup, Context context, GoalChangeListener listener) {
        ArrayList goalRadioButtons = new ArrayList();

        LayoutInflater inflater = LayoutInflater.from(context);
        radioGroup.removeAllViews();
        int goalItemId = ResourceUtil.getLayoutIdFromString("missing_rewards_include_goal", context);
        ArrayList goalList = offerData.goalList;

        for (int i = 0; i < goalList.size(); i++) {
            final SingleGoalData goalData = (SingleGoalData) goalList.get(i);

            View goalItem = inflater.inflate(goalItemId, radioGroup, false);

            final RadioButton radioButton = (RadioButton) ResourceUtil.getViewByString("goal_select_radio_id", goalItem, context);

            ImageView underReviewImg = (ImageView) ResourceUtil.getViewByString("under_review_status_img", goalItem, context);

            ConstraintLayout goalContainer = (ConstraintLayout) ResourceUtil.getViewByString("missing_reward_goal_container", goalItem, context);

            // Under-review goals get the status icon, and their container only explains why they
            // can't be picked.
            if (goalData.isUnderReview) {
                // Disable selection for this goal if under review
                underReviewImg.setVisibility(View.VISIBLE);
                goalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(context.getString(R.string.missing_rewards_under_review_goal), context);
                    }
                });
            } else {
                underReviewImg.setVisibility(View.GONE);
                // Achieved goals keep a toast on their container, while open goals forward the
                // container tap to the radio.
                if(!goalData.isGoalAchieved) {
                    goalContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            radioButton.setChecked(true);
                        }
                    });
                } else {
                    goalContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showToast(context.getString(R.string.missing_rewards_goal_completed), context);
                        }
                    });
                }
            }



            // The display title is the goal title and its suffix joined by one space, for example
            // "Reach level 10" + " " + suffix.
            String goalTitle = goalData.goalTitle + " " + goalData.missingRewardsGoalSuffix;
            radioButton.setText(goalTitle);

            if(goalData.isGoalAchieved) {
                radioButton.setTextColor(ResourceUtil.getColor2("missing_rewards_goal_inactive", context));
                TextViewUtil.addStrikethroughProperty(radioButton);
                radioButton.setEnabled(false);
            } else {
                // Make sure to disable radio button that is inactive due to a) goal is under review or b) goal is not eligible.
                if (goalData.isUnderReview) {
                    radioButton.setTextColor(ResourceUtil.getColor2("missing_rewards_goal_inactive", context));
                    radioButton.setEnabled(false);
                } else {
                    String goalPoints = goalData.goalPointsStr;
                    // A goal that is neither achieved nor under review, with null or "0" points,
                    // is disabled, and its container's check-on-tap listener set above is replaced
                    // with the not-eligible toast.
                    if(goalPoints == null || goalPoints.equals("0")) {
                        radioButton.setTextColor(ResourceUtil.getColor2("missing_rewards_goal_inactive", context));
                        radioButton.setEnabled(false);

                        goalContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showToast(context.getString(R.string.missing_rewards_goal_not_eligible), context);
                            }
                        });
                    }
                }
            }

            // getGoalId reads this tag back as SingleGoalData to get the goal id.
            radioButton.setTag(goalData);
            radioGroup.addView(goalItem);

            // Listeners
            radioButton.setOnCheckedChangeListener(createGoalCheckListener(goalRadioButtons, listener));

            // Keep invisible until the fetch request is fulfilled.
            radioButton.setVisibility(View.INVISIBLE);

            // Store radio buttons reference
            goalRadioButtons.add(radioButton);
        }

        // The radios are still INVISIBLE here; applyPageInfo shows them once page info has
        // arrived.
        return goalRadioButtons;
    }
    //endregion

    //region - Generic Text Input
    public static boolean hasEntry(String key, HashMap formErrors) {
        // Error entries are stored as Boolean true, so any key that is present counts as an error.
        return formErrors.get(key) != null;
    }
    //endregion

    //region - Page Content
    /**
     * Hides the 'content' element of the page.
     */
    private void hideContent() {
        ((ScrollView) rootView).getChildAt(0).setVisibility(View.INVISIBLE);
    }

    public interface GoalChangeListener {
        void onGoalChanged();
    }

    /**
     * Static entry point used by listeners and by SubmitClickListener to re-render with the
     * current page info.
     */
    public static void refreshPage(final MissingRewardsFragment instance, MissingRewardsPageRequest.ResponseInfo pageInfoResult) {
        instance.renderPage(pageInfoResult);
    }

    /**
     * Runs again on every photo pick, photo delete and goal change, so each step sets visibility,
     * colours and text from the data instead of toggling them.
     */
    public final void renderPage(MissingRewardsPageRequest.ResponseInfo pageInfoResult) {
        // A null page info hides the content
        if (pageInfoResult != null) {
            applyPageInfo(pageInfoResult);
        } else {
            hideContent();
        }
    }

    /**
     * Works in two modes. A non-null blockedMsg shows an attention alert and greys out and
     * disables the form. Otherwise the header and disclaimer messages are shown or hidden and the
     * goal radios become visible. In both modes, submit is enabled only when allowSubmit is true
     * and validateForm returns no errors. The notes length filter and character counter are
     * refreshed from the response each time.
     */
    public final void applyPageInfo(MissingRewardsPageRequest.ResponseInfo pageInfoResult) {
        ((ScrollView) rootView).getChildAt(0).setVisibility(View.VISIBLE);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (pageInfoResult.blockedMsg != null) {
            // Toggle: Button, Text, Select goal disable

            View verifyWarningContainer = ResourceUtil.getViewByString("missing_rewards_verify_warning", rootView, activity);
            verifyWarningContainer.setVisibility(View.VISIBLE);

            // Show alert box
            View alertBox = verifyWarningContainer;
            // The background is reset from the resource before it is recoloured, and the cast
            // below needs bg_in_page_alert to be a GradientDrawable.
            alertBox.setBackgroundResource(R.drawable.bg_in_page_alert);

            int pointAttentionBgColor = ResourceUtil.getColor2("in_page_alert_attention_bg", activity);

            // Get drawable of the border
            Drawable drawable = alertBox.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(pointAttentionBgColor); // set background color

            TextView mainText = (TextView) ResourceUtil.getViewByString("main_text_id", verifyWarningContainer, activity);
            mainText.setText(pageInfoResult.blockedMsg);

            // Clear all other texts that might carry old text data
            ((TextView) ResourceUtil.getViewByString("missing_rewards_disclaimer", rootView, activity)).setVisibility(View.GONE);

            // Top left alert icon
            ImageView alertIcon = (ImageView) ResourceUtil.getViewByString("in_page_alert_icon", rootView, activity);
            int statusIconId = ResourceUtil.getDrawableIdFromString("icon_status_attention", activity);
            alertIcon.setImageResource(statusIconId);
            alertIcon.setColorFilter(ResourceUtil.getColor2("in_page_alert_attention", activity), PorterDuff.Mode.SRC_IN);

            // Change text representation
            int textInactive = ResourceUtil.getColor2("text_inactive", activity);

            ((TextView) ResourceUtil.getViewByString("missing_rewards_upload_photo_title", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_upload_size_limit", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_upload_desc", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("screesnhot_missing_id", rootView, activity)).setVisibility(View.GONE);

            ((TextView) ResourceUtil.getViewByString("missing_rewards_select_goal_title", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_select_goal_desc", rootView, activity)).setTextColor(textInactive);

            // Re-renders goal radio buttons
            int radioUnchecked = ResourceUtil.getColor2("radio_button_unchecked", activity);

            // The radios were left INVISIBLE by buildGoalRadios; in blocked mode they appear here
            // with the unchecked tint, still disabled.
            for (int i = 0; i < goalRadioButtons.size(); i++) {
                RadioButton radioButton = (RadioButton) goalRadioButtons.get(i);
                radioButton.setButtonTintList(ColorStateList.valueOf(radioUnchecked));
                radioButton.setVisibility(View.VISIBLE); // was hidden earlier
                radioButton.setTextColor(textInactive);
                radioButton.setEnabled(false); // prevent user from selecting goals
            }

            ((TextView) ResourceUtil.getViewByString("missing_rewards_notes_title", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_notes_optional", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_notes_desc", rootView, activity)).setTextColor(textInactive);
            ((TextView) ResourceUtil.getViewByString("missing_rewards_notes_char_limit", rootView, activity)).setTextColor(textInactive);

            // Make the plus drawable inactive
            for (int i = 0; i < maxPhotoCount; i++) {
                String photoSlotId = getPhotoSlotId(i + 1);
                View photoSlotEl = ResourceUtil.getViewByString(photoSlotId, rootView, activity);
                ImageView addImg = (ImageView) ResourceUtil.getViewByString("plus_sign_id", photoSlotEl, activity);
                Drawable plusDrawable = addImg.getDrawable();

                // Tints the plus sign of each slot with the inactive colour, matching the greyed
                // text.
                DrawableUtil.tintDrawableColor(textInactive, plusDrawable);
            }
        } else {
            // Only toggle alert box if there is a headerMsg
            View verifyWarningEl = ResourceUtil.getViewByString("missing_rewards_verify_warning", rootView, activity);
            TextView mainText = (TextView) ResourceUtil.getViewByString("main_text_id", verifyWarningEl, activity);
            // Without a blocked message, the alert box is used only to show headerMsg with the
            // info colours.
            if (pageInfoResult.headerMsg != null) { // show
                verifyWarningEl.setVisibility(View.VISIBLE);

                verifyWarningEl.setBackgroundResource(R.drawable.bg_in_page_alert);

                int pointAttentionBgColor = ResourceUtil.getColor2("in_page_alert_info_bg", activity);

                // Get drawable of the border
                Drawable drawable = verifyWarningEl.getBackground();
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(pointAttentionBgColor); // set background color


                mainText.setVisibility(View.VISIBLE);
                mainText.setText(pageInfoResult.headerMsg);
            } else { // hide
                // The container and the text are both hidden, so a headerMsg from an earlier
                // render does not linger.
                verifyWarningEl.setVisibility(View.GONE); // container
                mainText.setVisibility(View.GONE); // text
            }

            // Show/hide 'pageInfoResult.disclaimerMsg'
            TextView disclaimerText = (TextView) ResourceUtil.getViewByString("missing_rewards_disclaimer", rootView, activity);
            // disclaimerMsg is shown only when present, and is hidden otherwise, so an earlier
            // value can't stay visible.
            if (pageInfoResult.disclaimerMsg != null) { // show text
                disclaimerText.setVisibility(View.VISIBLE);

                disclaimerText.setText(pageInfoResult.disclaimerMsg);
            } else { // hide text
                disclaimerText.setVisibility(View.GONE);
            }


            // Top left alert icon
            ImageView alertIcon = (ImageView) ResourceUtil.getViewByString("in_page_alert_icon", rootView, activity);
            int statusIconId = ResourceUtil.getDrawableIdFromString("icon_status_info", activity);
            alertIcon.setImageResource(statusIconId);
            alertIcon.setColorFilter(ResourceUtil.getColor2("in_page_alert_info", activity), PorterDuff.Mode.SRC_IN);

            // Show goal radio buttons
            for (int i = 0; i < goalRadioButtons.size(); i++) {
                RadioButton radioButton = (RadioButton) goalRadioButtons.get(i);
                // In normal mode the radios only become visible; their enabled state stays as
                // buildGoalRadios set it.
                radioButton.setVisibility(View.VISIBLE); // was hidden earlier
            }
            // Preselect goal if there is only one
            if (goalRadioButtons.size() == 1 && ((RadioButton) goalRadioButtons.get(0)).isEnabled()) {
                ((RadioButton) goalRadioButtons.get(0)).setChecked(true);
            }
        }

        // Show fileSizeLimitMsg
        if (pageInfoResult.fileSizeLimitMsg != null) {
            // INVISIBLE rather than GONE when there is no message, which keeps the row's space in
            // the layout.
            fileSizeLimitText.setText(pageInfoResult.fileSizeLimitMsg);
            fileSizeLimitText.setVisibility(View.VISIBLE);
        } else {
            fileSizeLimitText.setVisibility(View.INVISIBLE);
        }

        boolean submitEnabled;
        // When allowSubmit is false, validation is skipped, so the error texts keep whatever
        // visibility they had before.
        if (pageInfoResult.allowSubmit == true) {

            // Form validation check
            HashMap formErrors = validateForm(selectedPhotos, activity);

            // For example, a chosen goal with no photo gives one error, so submit stays disabled
            // and only the photo error text is shown.
            submitEnabled = formErrors.size() == 0;

            // Form Validation UI
            if (hasEntry("error_missing_photo", formErrors)) {
                photoErrorText.setVisibility(View.VISIBLE);
            } else {
                photoErrorText.setVisibility(View.GONE);
            }

            if (hasEntry("error_missing_goal_id", formErrors)) {
                goalErrorText.setVisibility(View.VISIBLE);
            } else {
                goalErrorText.setVisibility(View.GONE);
            }
        } else {
            submitEnabled = false;
        }

        // Interface changes involving submitEnabled
        setSubmitEnabled(submitEnabled, submitButton, activity);

        // Update and apply form value information
        // Update maxLength
        notesFilters[notesFilters.length - 1] = new InputFilter.LengthFilter(pageInfoResult.notesMaxNumChar);
        // The length filter is the last element, as placed by onCreateView, so replacing only that
        // slot keeps the EditText's other filters in place.
        notesEditText.setFilters(notesFilters);

        // Char count
        String notesText = notesEditText.getText().toString();
        // Reads the static pageInfo, not the argument, and formats the counter as "length/max",
        // such as "37/500".
        String characterCountStr = formatCounter(notesText.length(), MissingRewardsFragment.pageInfo.notesMaxNumChar);
        notesCharCountText.setText(characterCountStr);
        notesCharCountText.setVisibility(View.VISIBLE);
    }

    /**
     * Enabling installs a fresh SubmitClickListener on each call; disabling only makes the button
     * non-clickable and leaves the last listener attached.
     */
    private void setSubmitEnabled(boolean submitEnabled, Button button, Context context) {
        ButtonUtil.setButtonAppearance(button, submitEnabled, context);

        if (submitEnabled) {
            button.setClickable(true);
            button.setOnClickListener(createSubmitClickListener());
        } else {
            button.setClickable(false);
        }
    }

    //endregion

    public static void setOfferAndListener(InProgressOfferData offerData, ISubmitSuccess listener) {
        // (Could be null)
        // Clear pageInfo in order to fetch fresh page info if offer data has changed
        if (MissingRewardsFragment.offerData != offerData) {
            // The check is by reference: passing the same object keeps the cached page info, while
            // a different or null offer discards it so that reloadPage fetches again.
            MissingRewardsFragment.pageInfo = null;

            MissingRewardsFragment.offerData = offerData;
        }

        MissingRewardsFragment.submitSuccessListener = listener;
    }

    /**
     * Clears the offer and the page info and replaces the listener, so the next reload must fetch
     * page info again.
     */
    public static void clearOfferAndListener(KarmaTimeData stock, ISubmitSuccess listener) {
        MissingRewardsFragment.offerData = null;
        MissingRewardsFragment.pageInfo = null;

        MissingRewardsFragment.submitSuccessListener = listener;
    }

    /**
     * Null until page info has been fetched.
     */
    public static String getMissingRewardsInfoUrl() {
        return pageInfo != null ? pageInfo.missingRewardsInfoUrl : null;
    }

    /**
     * For example, (37, 500) gives "37/500".
     */
    static public String formatCounter(int numChar, int maxCount) {
        return numChar + "/" + maxCount;
    }

    public static String getCurrentGoalId(Activity activity) {
        return getGoalId(activity);
    }

    public static EditText getNotesEditText(MissingRewardsFragment fragment) {
        return fragment.notesEditText;
    }

    /**
     * Callbacks for the submit request: a loader appears on start and is hidden in onFinally, and
     * failures show an error dialog. On success, the goal is marked as under review in the offer
     * data and a popup shows the server's confirmation text. The popup's button notifies the
     * submit listener with null, clears the static offer and closes the activity.
     */
    public static SubmitMissingRewardsRequest.IRequestResponse getSubmitResponseFor(final MissingRewardsFragment fragment, final String goalIdStr, final Activity activity) {
        return new SubmitMissingRewardsRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onSuccess(SubmitMissingRewardsRequest.ResponseInfo data) {
                // The offer must still be set here; it is only cleared after the popup is
                // dismissed.
                getOfferData().setGoalIsUnderReview(goalIdStr);

                // Show success popup
                MissingRewardSucessDialogUtil.showSubmitSuccess(getPageInfo().popupSuccessConfirmationMsg, activity, new MissingRewardSucessDialogUtil.IResponse() {
                    @Override
                    public void onClick() {
                        if (getSubmitSuccessListener() != null) {
                            getSubmitSuccessListener().onSuccessDismiss(null);
                        }

                        MissingRewardsFragment.setOfferData(null);

                        activity.finish();
                    }
                });
            }
        };
    }

    public static void applySubmitState(final MissingRewardsFragment fragment, final boolean submitEnabled, Button submitButton, Context context) {
        fragment.setSubmitEnabled(submitEnabled, submitButton, context);
    }

    public static HashMap getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Shows the given Uri in the slot; the delete handler passes null to put the slot back to its
     * empty state.
     */
    public static void refreshPhotoSlot(Uri uriToRemove, ImageView addImg, ImageView mainImg, View deleteImgContainer, Activity activity) {
        // Update thumbnail
        updatePhotoSlot(uriToRemove, addImg, mainImg, deleteImgContainer, activity);
    }

    public static ActivityResultLauncher getPhotoLauncher(MissingRewardsFragment fragment) {
        return fragment.photoLauncher;
    }

    //region - Form Validation
    public final HashMap validateForm(HashMap selectedPhotos, Activity activity) {
        // Returns error keys mapped to true, and an empty map means the form may be submitted. It
        // only checks that a goal is selected and that at least one photo is in the map; file
        // sizes are checked separately by validateFiles.
        HashMap errors = new HashMap();

        // Form Validation
        String goalId = getGoalId(activity);

        if (goalId == null) {
            errors.put("error_missing_goal_id", true);
        }

        if (selectedPhotos.size() == 0) {
            errors.put("error_missing_photo", true);
        }

        return errors;
    }

    public static HashMap validatePhotoState(MissingRewardsFragment fragment, HashMap selectedPhotos, Activity activity) {
        return fragment.validateForm(selectedPhotos, activity);
    }
    //endregion

    private void reloadPage() {
        // Fetches when the stamp is outdated (1800000 ms, or 30 minutes, since the last fetch) or
        // when no page info is cached, hiding the content until onSuccess renders it; otherwise it
        // renders the cached page at once.
        final Activity activity = getActivity();
        boolean refreshPage = false;

        // Only use the stored page info if it's not outdated
        if (TimeUtil.timeStampIsOutdated(1800000L, MissingRewardsFragment.sFetchTS_MissingRewardTs)) {
            refreshPage = true;
        } else {
            if (getPageInfo() == null) {
                refreshPage = true;
            }
        }

        if (refreshPage) {
            // Hide content by default.
            hideContent();

            MissingRewardsPageRequest req = new MissingRewardsPageRequest();
            req.fetchPageMissingRewards(getOfferData(), activity, new MissingRewardsPageRequest.IRequestResponse() {
                @Override
                public void onStartService() {
                    LoaderDialogUtil.showLoader(activity);
                }

                @Override
                public void onError(ErrorParseUtil.ErrorObject errorObject) {
                    ErrorDialogUtil.showErrorDialog2(errorObject, getActivity());
                }

                @Override
                public void onFinally() {
                    LoaderDialogUtil.hideLoader();
                }

                @Override
                public void onSuccess(MissingRewardsPageRequest.ResponseInfo data) {
                    // The response and its timestamp are stored before rendering, so the render
                    // and later reloads see the same data.
                    MissingRewardsFragment.setPageInfo(data);

                    sFetchTS_MissingRewardTs = TimeUtil.getCurrentTimeMs();

                    refreshPage(MissingRewardsFragment.this, MissingRewardsFragment.getPageInfo());
                }
            });
        } else {
            // The cached path renders synchronously, with no loader.
            refreshPage(MissingRewardsFragment.this, MissingRewardsFragment.getPageInfo());
        }
    }

    public void handleOnResume() {
        reloadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Static state is reset before any view is looked up, and the goal radios are built last
        // because they read offerData.goalList.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        MissingRewardsFragment.selectedGoalRadio = null;

        // A cached response survives recreation only if it allowed submission; a blocked response
        // is dropped so the next resume fetches again.
        boolean usePageInfo = false;
        // Only keep the previous response values when submitting was allowed
        if (MissingRewardsFragment.pageInfo != null) {
            if (MissingRewardsFragment.pageInfo.allowSubmit == true) {
                usePageInfo = true;
            }
        }

        if (!usePageInfo) {
            MissingRewardsFragment.pageInfo = null;
        }

        int panelId = ResourceUtil.getLayoutIdFromString("missing_rewards_fragment", activity);

        View rootView = inflater.inflate(panelId, container, false);

        // App bar
        setupAppBar(LocStringUtil.getLocString(R.string.missing_rewards_title, activity), activity);

        this.rootView = rootView;

        // A fresh map per view means photos picked before the view was rebuilt are dropped.
        MissingRewardsFragment.selectedPhotos = new HashMap();

        // Prevents old data from shown up
        this.photoLauncher = null;

        this.fileSizeLimitText = (TextView) ResourceUtil.getViewByString("missing_rewards_upload_size_limit", rootView, activity);
        this.fileSizeLimitText.setVisibility(View.INVISIBLE);

        this.photoErrorText = (TextView) ResourceUtil.getViewByString("screesnhot_missing_id", rootView, activity);
        this.photoErrorText.setVisibility(View.GONE);

        this.goalErrorText = (TextView) ResourceUtil.getViewByString("select_goal_missing_id", rootView, activity);
        this.goalErrorText.setVisibility(View.GONE);

        // Character counter of the notes
        this.notesCharCountText = (TextView) ResourceUtil.getViewByString("missing_rewards_notes_char_limit", rootView, activity);

        TextInputLayout emailInputLayout = (TextInputLayout) ResourceUtil.getViewByString("et_email_container", rootView, activity);
        // Its hint is cleared; the notes EditText is found inside this container.
        emailInputLayout.setHint("");

        this.notesEditText = (EditText) ResourceUtil.getViewByString("text_edit_id", emailInputLayout, activity);

        // Display multi-lines
        this.notesEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);

        // Limit max characters. The limit is set from the fetch response
        InputFilter[] oldFilters = this.notesEditText.getFilters();
        // Add new filter, using current length of max allowed from fetch response
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        // The existing filters are kept, and LengthFilter(0) is appended as a placeholder, so no
        // text can be entered until applyPageInfo swaps in the server limit.
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(0);
        this.notesFilters = newFilters;
        this.notesEditText.setFilters(newFilters);

        this.notesEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // While page info is missing or forbids submission, edits alternate: one edit only
            // sets textBlockedWarned, and the next shows blockedMsg and empties the field. The
            // counter is updated whenever page info exists.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputTxt = s.toString();

                if (getPageInfo() == null || getPageInfo().allowSubmit == false) {
                    if (isTextBlockedWarned(MissingRewardsFragment.this) == true) {
                        // The setText("") below re-enters this watcher, which finds the flag false
                        // and sets it back to true, so the next edit toasts and clears again.
                        setTextBlockedWarned(MissingRewardsFragment.this, false);

                        ToastUtil.showToast(getPageInfo().blockedMsg, activity);

                        // Trigger removal of all texts
                        getNotesEditText(MissingRewardsFragment.this).setText("");
                    } else {
                        setTextBlockedWarned(MissingRewardsFragment.this, true);
                    }
                }

                if (MissingRewardsFragment.getPageInfo() != null) {
                    String characterCountStr = formatCounterText(inputTxt.length(), MissingRewardsFragment.getPageInfo().notesMaxNumChar);
                    getNotesCharCountText(MissingRewardsFragment.this).setText(characterCountStr);
                }
            }
        });

        this.submitButton = (Button) ResourceUtil.getViewByString("submit_btn_id", rootView, activity);

        // This first listener only checks clickability, then swaps in a fresh SubmitClickListener
        // and fires it with callOnClick; after that, taps go straight to SubmitClickListener.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View submitButtonArg) {
                submitButtonArg.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                if (getSubmitButton(MissingRewardsFragment.this).isClickable()) {
                    getSubmitButton(MissingRewardsFragment.this).setOnClickListener(getSubmitClickListener(MissingRewardsFragment.this));

                    getSubmitButton(MissingRewardsFragment.this).callOnClick();
                }
            }
        });

        // Each of the three slots gets its own delete handler, photo picker launcher and tap
        // handler, all bound to that slot's id.
        for (int i = 0; i < maxPhotoCount; i++) {
            final String photoSlotId = getPhotoSlotId(i + 1);

            final View photoSlotEl = ResourceUtil.getViewByString(photoSlotId, rootView, activity);

            final View deleteImgContainer = ResourceUtil.getViewByString("icon_img_delete_container", photoSlotEl, activity);
            deleteImgContainer.setVisibility(View.GONE);
            deleteImgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slot id is bound to the delete button when a photo is selected
                    String slotId = (String) deleteImgContainer.getTag();
                    // The tag is the slot id bound after a pick; if it is null, remove(null)
                    // leaves the map unchanged.
                    getSelectedPhotos().remove(slotId);

                    ImageView mainImg = (ImageView) ResourceUtil.getViewByString("img_main_id", photoSlotEl, activity);
                    ImageView addImg = (ImageView) ResourceUtil.getViewByString("plus_sign_id", photoSlotEl, activity);

                    // Reset thumbnail
                    refreshPhotoSlot(null, addImg, mainImg, deleteImgContainer, activity);

                    // Re-rendering after removal revalidates the form, so submit is disabled again
                    // when the last photo is deleted.
                    refreshPage(MissingRewardsFragment.this, getPageInfo()); // Trigger 'the cleanup' if allowSubmit is false
                }
            });

            final ActivityResultLauncher finalPhotoLauncher = PhotoAccessUtil.initPhotoAccess(activity, new PhotoAccessUtil.IResponse() {
                @Override
                public void onSelection(Uri uri) {
                    if (uri != null) {
                        // Validation runs on a copy with the new Uri added, so a rejected pick
                        // never reaches the shared map. For example, slots 1 and 2 hold 2 MB each
                        // and slot 3 gets 3 MB against a 6 MB limit. The copy totals 7 MB and
                        // gives SIZE_EXCEEDED, and the shared map still holds the first two
                        // photos.
                        HashMap selectedPhotoCopy = new HashMap(getSelectedPhotos());
                        selectedPhotoCopy.put(photoSlotId, uri);

                        FileLoadResult loadResult = checkFiles(photoSlotId, selectedPhotoCopy, getPhotoLauncher(MissingRewardsFragment.this), activity);

                        if (loadResult.type == null) {
                            // Only a successful load is deduped and stored, and restoreSavedPhotos
                            // then redraws all slots from the stored map.
                            HashMap dedupedPhotos = prunePhotos(maxPhotoCount, selectedPhotoCopy, activity);
                            MissingRewardsFragment.setSelectedPhotos(dedupedPhotos);

                            restoreSavedPhotos(maxPhotoCount, rootView, activity);
                        }

                        refreshPage(MissingRewardsFragment.this, getPageInfo()); // Trigger 'the cleanup' if allowSubmit is false

                        // Bind it to slot
                        deleteImgContainer.setTag(photoSlotId);
                    }
                }
            });

            // Prevent clicking on photo before fetch response arrives. Also when allowSubmit is false
            photoSlotEl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only after page info has arrived and allows submission;
                    // otherwise the blocked message is shown.
                    if (getPageInfo() != null && getPageInfo().allowSubmit) {
                        PhotoAccessUtil.launchPhotoBrowser(finalPhotoLauncher, activity);
                    } else {
                        ToastUtil.showToast(getPageInfo().blockedMsg, activity);
                    }
                }
            });
        }

        RadioGroup radioGroup = (RadioGroup) ResourceUtil.getViewByString("radio_group_id", rootView, activity);
        // The listener re-renders on every goal change, so submit and the goal error text follow
        // the selection.
        goalRadioButtons = buildGoalRadios(radioGroup, activity, new GoalChangeListener() {
            @Override
            public void onGoalChanged() {
                refreshPage(MissingRewardsFragment.this, getPageInfo()); // Trigger 'the cleanup' if allowSubmit is false
            }
        });

        return rootView;
    }

    public static MissingRewardsPageRequest.ResponseInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Only this request code is handled by onPermissionsResult.
     */
    private static final int MISSING_REWARDS_REQUEST_CODE = 23;

    /**
     * Logs whether the first permission was granted; an empty result array is ignored.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MISSING_REWARDS_REQUEST_CODE: {
                if (grantResults.length > 0) {
                    boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    Log.d(LOG_TAG, "Granted? " + result);
                }
            }
        }
    }

    @Override
    public void onResume() { //must be public
        super.onResume();

        handleOnResume();
    }

    //region - Getter/Setter

    public static FileLoadResult checkFiles(String photoSlotId, HashMap selectedPhotos, ActivityResultLauncher photoLauncher, Activity activity) {
        // Static pass-throughs such as this one let SubmitClickListener and
        // PrecheckConfirmListener reach the fragment's logic and state.
        return validateFiles(photoSlotId, selectedPhotos, photoLauncher, activity);
    }

    // De-dupe all photos
    public static HashMap prunePhotos(int maxPhotoCount, HashMap selectedPhotos, Context context) {
        return dedupePhotos(maxPhotoCount, selectedPhotos, context);
    }

    public static void restoreSavedPhotos(int maxPhotoCount, View rootView, final Activity activity) {
        restorePhotos(maxPhotoCount, rootView, activity);
    }

    public static TextView getNotesCharCountText(MissingRewardsFragment fragment) {
        return fragment.notesCharCountText;
    }

    public static String formatCounterText(int numChar, int maxCount) {
        return formatCounter(numChar, maxCount);
    }

    public static Button getSubmitButton(MissingRewardsFragment fragment) {
        return fragment.submitButton;
    }

    public static View.OnClickListener getSubmitClickListener(MissingRewardsFragment fragment) {
        return fragment.createSubmitClickListener();
    }

    private View.OnClickListener createSubmitClickListener() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The activity serves as both the AppCompatActivity and the Context of the listener.
        return new SubmitClickListener(this, activity, activity);
    }

    public static InProgressOfferData getOfferData() {
        return MissingRewardsFragment.offerData;
    }

    public static InProgressOfferData setOfferData(InProgressOfferData offerData) {
        MissingRewardsFragment.offerData = offerData;
        return offerData;
    }

    public static RadioButton setSelectedGoalRadio(RadioButton selectedGoalRadio) {
        MissingRewardsFragment.selectedGoalRadio = selectedGoalRadio;
        return selectedGoalRadio;
    }

    /**
     * Replaces the map reference, so anyone holding the old map keeps seeing its old contents.
     */
    public static HashMap setSelectedPhotos(HashMap selectedPhotos) {
        MissingRewardsFragment.selectedPhotos = selectedPhotos;
        return selectedPhotos;
    }

    public static MissingRewardsPageRequest.ResponseInfo setPageInfo(MissingRewardsPageRequest.ResponseInfo pageInfo) {
        MissingRewardsFragment.pageInfo = pageInfo;
        return pageInfo;
    }

    public static boolean isTextBlockedWarned(MissingRewardsFragment fragment) {
        return fragment.textBlockedWarned;
    }

    public static boolean setTextBlockedWarned(MissingRewardsFragment fragment, boolean textBlockedWarned) {
        fragment.textBlockedWarned = textBlockedWarned;
        return textBlockedWarned;
    }

    public static ISubmitSuccess getSubmitSuccessListener() {
        return submitSuccessListener;
    }

    public interface ISubmitSuccess {
        /**
         * The success popup calls this with null as the offer data.
         */
        void onSuccessDismiss(InProgressOfferData offerData);
    }
    //endregion
}
