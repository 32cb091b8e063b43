/*
 * Shows one-time overlay screens, each FtueType mapped to a SharedPrefBool flag that records
 * whether that overlay has already been shown. tryStartActivity refuses when overlays are
 * disabled, when PopupHandler says no popup may show, or when the flag is set; otherwise it sets
 * the flag and launches this activity with the type name as an extra. onCreate picks the layout
 * for that type, and each OK button runs dismissFtue. The static showing and justDismissed fields
 * track the overlay across activities, and callers read justDismissed and clear it with
 * resetJustDismissed.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.view.View;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefBool;
import com.cynerix.app.localcache.preference.SharedPrefBool.BoolKey;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.PopupHandler;
import com.belrolio.util.ThemeWidgetUtil;

import java.util.EnumMap;

@SuppressWarnings ("deprecation")
public class FtueActivity extends AppCompatActivity
{

  public interface IFtueResponse
  {
    void onFinsihed();
  }

  public enum FtueType
  {
    OFFERS_1,
    PROFILE_1,
    APP_UNINSTALLED,
    PEANUT_LAB
  }

  // When false, tryStartActivity always returns false.
  private static boolean enabled = true;

  // Set when an overlay is launched and cleared in dismissFtue.
  private static boolean showing;

  // Set by dismissFtue and cleared by a new launch or by resetJustDismissed.
  private static boolean justDismissed;

  // Built once at class load; each of the four FtueType values has a preference key.
  private static final EnumMap<FtueType, SharedPrefBool.BoolKey> ftueKeyMap = FtueActivity.createFtueKeyMap ();

  private static EnumMap<FtueType, BoolKey> createFtueKeyMap ()
  {
    final EnumMap<FtueType, BoolKey> kMapBool = new EnumMap<FtueType, BoolKey> (FtueType.class);
    kMapBool.put (FtueType.OFFERS_1, SharedPrefBool.BoolKey.FTUE_OFFERS_1);
    kMapBool.put (FtueType.PROFILE_1, SharedPrefBool.BoolKey.FTUE_PROFILE_1);

    kMapBool.put (FtueType.APP_UNINSTALLED, SharedPrefBool.BoolKey.FTUE_APP_UNINSTALLED);
    kMapBool.put(FtueType.PEANUT_LAB, BoolKey.FTUE_PEANUT_LAB);

    return kMapBool;
  }

  // Falls back to rebuilding the map, logging the event, if the static map is null.
  public static SharedPrefBool.BoolKey getSharedPrefKey (final FtueType type)
  {
    if (ftueKeyMap != null)
    {
      return ftueKeyMap.get (type);
    }

    CrashUtil.log (new Exception ("null kMapBool!"));
    return createFtueKeyMap ().get (type);
  }

  @Override
  public void onCreate (final Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    { //Change Status Bar color
      ThemeWidgetUtil.initStatusBarColorCustom(this, this.getResources().getColor (R.color.overlay_ftue));
    }

    { //disable landscape mode
      //portrait lock is only applied below Android O
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }

    try
    {
      //get ftue type
      final String ftueTypeStr = this.getIntent ().getStringExtra ("ftue_type");
      // A missing or unknown type name makes valueOf throw; the catch below logs it and no layout
      // is set.
      final FtueType ftueType = FtueType.valueOf (ftueTypeStr);

      switch (ftueType)
      {
        case OFFERS_1:
          // Only page 1's OK button is wired, looked up inside that page's container.
          this.setContentView (R.layout.activity_ftue_offers1);

          final RelativeLayout page1 = (RelativeLayout) this.findViewById (R.id.offers1_page1);
          final Button page1OkBtn = (Button) page1.findViewById (R.id.ftue_btn_ok);
          page1OkBtn.setOnClickListener (new Offers1OkListener (this));

          break;

        case PROFILE_1:
          this.setContentView (R.layout.activity_ftue_profile1);
          final Button okBtn = (Button) this.findViewById (R.id.ftue_btn_ok);
          okBtn.setOnClickListener (new ProfileOkListener(this));
          break;

        case APP_UNINSTALLED:
          this.setContentView (R.layout.activity_ftue_app_uninstalled);
          final Button ok = (Button) this.findViewById (R.id.ftue_btn_ok);
          ok.setOnClickListener (new AppUninstalledOkListener(this));
          break;

          case PEANUT_LAB:
              this.setContentView (R.layout.activity_ftue_peanutlabs);
              ((Button) this.findViewById (R.id.ftue_btn_ok)).setOnClickListener (new PeanutLabOkListener(this));
              break;
      }
    }
    catch (final Exception ex)
    {
      CrashUtil.log (ex);
    }
  }

  /**
   * Attempt to start this FTUE and return whether that succeeded.
   */
  public static boolean tryStartActivity (final Activity parentActivity, final FtueType type)
  {
    // The cheapest checks come first: the global switch, then PopupHandler.
    if (!FtueActivity.enabled) return false;
    if (!PopupHandler.canShow ()) return false;

    final BoolKey ftueKey = getSharedPrefKey (type);
    final boolean isFtueDone = SharedPrefBool.getBooleanFlag(ftueKey, parentActivity);

    // Each type is shown at most once, once its flag is set.
    if (isFtueDone) return false;

    { //FTUE not done yet, mark as done
      {
        // The flag is set before the start, so the overlay counts as seen even if the user never
        // taps OK.
        SharedPrefBool.enableBooleanFlag (ftueKey, parentActivity);
      }

      final Intent ftueActivity = new Intent (parentActivity, FtueActivity.class);
      ftueActivity.putExtra ("ftue_type", type.name ());
      parentActivity.startActivity (ftueActivity);

      // A fade replaces the default transition when the overlay opens.
      parentActivity.overridePendingTransition (R.anim.fade_in, R.anim.fade_out); //ftue fade in
      // A new overlay also clears any earlier justDismissed.
      showing = true;
      justDismissed = false;
      return true;
    }
  }

  public static boolean isShowing ()
  {
    return showing;
  }

  public static boolean getJustDismissed ()
  {
    return justDismissed;
  }

  public static void resetJustDismissed ()
  {
    justDismissed = false;
  }

  // Clears showing, flags justDismissed for the caller, then closes with the same fade used on
  // opening.
  public static void dismissFtue(final FtueActivity parentActivity) {
    FtueActivity.showing = false;
    FtueActivity.justDismissed = true;

    parentActivity.finish ();

    parentActivity.overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
  }

  /** OK on an overlay: it is dismissed. */
  private static class FtueOkListener implements View.OnClickListener
  {
    /**
     * The overlay activity that dismissFtue finishes.
     */
    private final FtueActivity activity;

    FtueOkListener (final FtueActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick (final View v)
    {
      FtueActivity.dismissFtue (activity);
    }
  }

  // This subclass and the three below add nothing; each keeps the inherited dismiss-on-click
  // behaviour.
  private static class Offers1OkListener extends FtueOkListener
  {
    Offers1OkListener (final FtueActivity activity) { super (activity); }
  }

  private static class ProfileOkListener extends FtueOkListener
  {
    ProfileOkListener (final FtueActivity activity) { super (activity); }
  }

  private static class AppUninstalledOkListener extends FtueOkListener
  {
    AppUninstalledOkListener (final FtueActivity activity) { super (activity); }
  }

  private static class PeanutLabOkListener extends FtueOkListener
  {
    PeanutLabOkListener (final FtueActivity activity) { super (activity); }
  }
}
