/*
 * Shows one web page in a full-screen WebView, with a themed app bar whose title and URL come from
 * intent extras set by the two startWebViewActivity overloads. Page starts, page finishes and load
 * errors are passed to WebViewANRDebugger. The app bar's back icon and the system back key share
 * one exit path. When an exit confirmation text was supplied, a message dialog asks before
 * finishing. Otherwise navigateBack walks the page history and finishes only at the first entry.
 * The system back key first shows the generic exit dialog and continues only on a yes.
 */
package com.belrolio.ui.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.WebViewANRDebugger;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ExitConfirmDialogUtil;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Text shown in the finish dialog; while it is non-null, both back actions ask before closing
     * instead of stepping back through the page history.
     */
    public String exitConfirmation;

    public WebView webView;

    @Override
    public void onCreate(Bundle onCreate) {
        super.onCreate(onCreate);
        WebViewActivity activity = this;
        setContentView(com.belrolio.R.layout.webview_activity);
        ThemeWidgetUtil.initStatusBarColor(activity);

        String title = getIntent().getStringExtra("web_title");
        // Null when the activity was opened through the three-argument startWebViewActivity, which
        // never puts this extra; back then steps through the page history.
        exitConfirmation = getIntent().getStringExtra("exit_confirmation");

        AppBarLayout appbarDefault = (AppBarLayout) findViewById(com.belrolio.R.id.appbar_default);
        // The app bar's back icon skips the exit dialog used by the system back key and goes
        // straight to the confirmation message or to history navigation.
        ThemeWidgetUtil.initAppBarDefault(appbarDefault, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                if (getExitConfirmation(WebViewActivity.this) != null) {
                    showMessageDialog(getExitConfirmation(WebViewActivity.this), activity);
                    return;
                }
                backOrFinish(WebViewActivity.this, activity);
            }
        }, activity);

        String link = getIntent().getStringExtra("web_link");

        webView = (WebView) findViewById(com.belrolio.R.id.default_wv);
        webView.getSettings().setJavaScriptEnabled(true);

        // Client that reports page events to the ANR debugger
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                // Return false to let webview handle it
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewANRDebugger.logWebViewEvent("PAGE_STARTED", url, 0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Unlike PAGE_STARTED, which is always logged with progress 0, the finish event
                // records the WebView's progress at that moment.
                WebViewANRDebugger.logWebViewEvent("PAGE_FINISHED", url, view.getProgress());
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                WebViewANRDebugger.logWebViewError(request.getUrl().toString(),
                        error.getDescription().toString(),
                        error.getErrorCode());
                super.onReceivedError(view, request, error);
            }
        });

        WebViewANRDebugger.logWebViewStart(link, this);

        webView.loadUrl(link);

        // Registered with this activity as lifecycle owner and created enabled, so while the
        // activity is active it replaces the default finish-on-back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ExitConfirmDialogUtil.IDialogResponse callback = new ExitConfirmDialogUtil.IDialogResponse() {
                    @Override
                    public void onClickRsponse(boolean pressedYes) {
                        // A no answer leaves the page as it is; a yes follows the same path as the
                        // app bar back icon.
                        if (!pressedYes) {
                            return;
                        }
                        if (getExitConfirmation(WebViewActivity.this) != null) {
                            showMessageDialog(getExitConfirmation(WebViewActivity.this), activity);
                            return;
                        }
                        backOrFinish(WebViewActivity.this, activity);
                    }
                };
                ExitConfirmDialogUtil.showwExitDialog(activity, callback);
            }
        });
    }


    /**
     * Static entry used by the anonymous callbacks; it only delegates to the instance's
     * navigateBack, which checks the confirmation text again.
     */
    public static void backOrFinish(WebViewActivity webViewActivity, AppCompatActivity activity) {
        webViewActivity.navigateBack(activity);
    }

    public static String getExitConfirmation(WebViewActivity webViewActivity) {
        return webViewActivity.exitConfirmation;
    }

    /**
     * The confirmation check comes first, so no history step happens while a confirmation text is
     * set. Example: after loading the link and following one link on the page, the history index
     * is 1, so back returns to the first page. At index 0 the activity finishes.
     */
    public final void navigateBack(AppCompatActivity activity) {
       String exitConfirmationText = exitConfirmation;
        if (exitConfirmationText != null) {
            showMessageDialog(exitConfirmationText, activity);
            return;
        }
        
        if (webView.copyBackForwardList().getCurrentIndex() > 0) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }


    public static void showMessageDialog(String exitConfirmationText, AppCompatActivity activity) {
        showFinishDialog(exitConfirmationText, activity);
    }


    public static void startWebViewActivity(String title, String webViewLink, Context context) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("web_title", title);
        i.putExtra("web_link", webViewLink);
        context.startActivity(i);
    }

    /**
     * Passing null for exitConfirmation behaves like the three-argument startWebViewActivity.
     */
    public static void startWebViewActivity(String title, String webViewLink, String exitConfirmation, Context context) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("web_title", title);
        i.putExtra("web_link", webViewLink);
        i.putExtra("exit_confirmation", exitConfirmation);
        context.startActivity(i);
    }

    /**
     * Shows an alert with no title and the given text. Only the positive button finishes the
     * activity; any other response just closes the dialog and leaves the page open.
     */
    public static void showFinishDialog(String exitConfirmationText, AppCompatActivity activity) {
        DialogUtil.IDialogResponse callback = new DialogUtil.IDialogResponse() {
            @Override
            public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType whichButton) {
                if (whichButton == DialogUtil.ResponseType.POSITIVE) {
                    alertDialog.dismiss();
                    activity.finish();
                } else {
                    alertDialog.dismiss();
                }
            }
        };
        DialogUtil.showGenericAlertDialog2(null, exitConfirmationText, activity, callback);
    }

}
