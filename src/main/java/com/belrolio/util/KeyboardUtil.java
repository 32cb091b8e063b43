package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class KeyboardUtil {
    private KeyboardUtil() { }

    /**
     * Hides the keyboard of whatever view has focus in the activity. With no focused view the
     * decor view's window is used, which closes a keyboard opened for the same window. A context
     * that is not an activity does nothing.
     */
    public static void hideKeyboard1(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideFromWindow(view, activity);
    }

    /**
     * The field also loses focus, so the keyboard does not come back when the window regains it.
     */
    public static void hideKeyboard2(EditText editText, AppCompatActivity activity) {
        if (editText == null) {
            hideKeyboard1(activity);
            return;
        }
        hideFromWindow(editText, activity);
        editText.clearFocus();
    }

    private static void hideFromWindow(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
