/*
 * Shows a bottom sheet with a single text field, prefilled with a previous address, for entering a
 * PayPal address. BottomSheetHelper calls onShow to get a sticky Save button. That button
 * validates the revised input as an email address: if it is valid, the sheet is dismissed and the
 * address is returned; if not, a toast shows the error and the sheet stays open. The close view
 * dismisses the sheet without calling back.
 */
package com.belrolio.utils_dialog;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ValidateUtil;

public class PayPalInputDialogUtil {

    /**
     * Builds the sticky view and forces its main button visible with the Save label. This sheet
     * has no inactive-button state.
     */
    public static View buildPayPalConfirmView(FrameLayout bottomSheet, Context ctx, View.OnClickListener listener) {
        View sheet = StickyButtonUtil.createStickyButton(ctx);
        Button bttConfirm = (Button) ResourceUtil.getViewByString("bottom_sheet_button", sheet, ctx);
        bttConfirm.setVisibility(View.VISIBLE);
        bttConfirm.setText(LocStringUtil.getLocString(R.string.button_save, ctx));
        bttConfirm.setOnClickListener(listener);
        return sheet;
    }

    /**
     * Thin delegate used by the onShow callback.
     */
    public static View createPayPalConfirmView(FrameLayout bottomSheet, Context ctx, View.OnClickListener listener){
        return PayPalInputDialogUtil.buildPayPalConfirmView(bottomSheet, ctx, listener);
    }

    public static void showPayPalInput(String prevPayPalAddr, final Context context, final IResponse response) {

        int id = ResourceUtil.getLayoutIdFromString("rewards_dialog_paypal_address_input", context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(id, null);

        final BottomSheetDialog dialog = BottomSheetDialogUtil.createBottomSheetDialog(context);
        View close = ResourceUtil.getViewByString("rewards_paypal_input_close", mainView, context);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

        // The EditText is looked up inside the TextInputLayout, not the whole sheet.
        final TextInputLayout textInputLayout = (TextInputLayout) ResourceUtil.getViewByString("rewards_paypal_input_text_input", mainView, context);
        // hint
        textInputLayout.setHint(LocStringUtil.getLocString(R.string.rewards_paypal_input_hint, context));
        // input edit text
        final EditText editText = (EditText) ResourceUtil.getViewByString("text_edit_id", textInputLayout, context);
        // TextView treats null text as empty, so a null previous address leaves the field blank.
        editText.setText(prevPayPalAddr);

        View dummyProgrammaticView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", mainView, context);
        BottomSheetHelper bottomSheetHelper = new BottomSheetHelper(false, dummyProgrammaticView, context);
        NestedScrollView scrollContentSheet = (NestedScrollView) ResourceUtil.getViewByString("scroll_view_sheet_id", mainView, context);
        bottomSheetHelper.handleBottomSheetLogic(scrollContentSheet, dialog, context, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout bottomSheet) {
                return PayPalInputDialogUtil.createPayPalConfirmView(bottomSheet, context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                        // The same revised string is both validated and returned, so the caller
                        // gets exactly what passed validation.
                        String input = LibUtil.reviseInputText(editText);
                        // validated info
                        ValidateUtil.ValidateInfo validateInfo = ValidateUtil.validateEmail(input, context);
                        // On success, the sheet is dismissed before the callback runs. On failure,
                        // only a toast with errorMsg is shown, so the user can correct the address
                        // and press Save again.
                        if (validateInfo.bValid) {
                            dialog.dismiss();
                            // pass the address back to the caller
                            response.onClickConfirm(input);

                        } else {
                            ToastUtil.showToast(validateInfo.errorMsg, context);
                        }
                    }
                });
            }
        });

        BottomSheetDialogUtil.showSheetDialog(dialog, mainView);
    }

    /**
     * Called only with an address that passed validateEmail.
     */
    public interface IResponse {
        void onClickConfirm(String payPalAddress);
    }
}
