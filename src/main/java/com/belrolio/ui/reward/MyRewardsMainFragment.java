package com.belrolio.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.GiftCardArchiveRequest;
import com.belrolio.http_request.GiftCardReceivedRequest;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

/**
 * Lists the user's received gift cards. The card list and its fetch time are static, so a new
 * instance of this fragment reuses what an earlier one loaded.
 */
public class MyRewardsMainFragment extends Fragment {
  /**
   * Shared by all instances and by the adapter once shown. It is null until the first successful
   * fetch.
   */
  public static ArrayList cardList;
  /**
   * When set, locked rows redraw on each timer tick and show the remaining time instead of the
   * issued date.
   */
  public static boolean timerEnabled;
  // Time of the last successful card list fetch; 0 forces a reload.
  public static long sFetchTS_cardList;
  public RecyclerView recyclerView;
  public View emptyView;
  public CardAdapter adapter;
  public GiftCardReceivedRequest cardRequest;

  @Override
  public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
    // Clears any items the host activity added, so this screen shows no options menu entries.
    paramMenu.clear();
    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    super.onCreate(paramBundle);
    AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
    View view = paramLayoutInflater.inflate(ResourceUtil.getLayoutIdFromString("wallet_fragment_main", appCompatActivity), paramViewGroup, false);
    String str = LocStringUtil.getLocString(R.string.general_wallet, appCompatActivity);
    setupAppBar(str, appCompatActivity);
    this.emptyView = ResourceUtil.getViewByString("emptylayout_id", view, appCompatActivity);
    // The adapter starts empty. showCards swaps in the real list.
    ArrayList arrayList = new ArrayList();
    this.adapter = new CardAdapter(getActivity(), arrayList);
    this.recyclerView = (RecyclerView)ResourceUtil.getViewByString("card_recycler_view", view, appCompatActivity);
    RecyclerViewUtil.initRecyclerView(this.recyclerView, this.adapter, null, appCompatActivity, null, null);
    this.recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing)));
    // Ticks call notifyItemChanged often, and a change animation would cross-fade the row on every
    // tick. The cast requires the animator to be a SimpleItemAnimator.
    if (timerEnabled) {
      ((SimpleItemAnimator)this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    this.cardRequest = new GiftCardReceivedRequest();
    // Both views stay hidden until showCards decides between the list and the empty state, so the
    // empty state never flashes before data arrives.
    this.emptyView.setVisibility(View.INVISIBLE);
    this.recyclerView.setVisibility(View.INVISIBLE);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume re-checks the cache, including on return from the detail screen.
    handleOnResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The app bar's back action finishes the whole host activity.
   */
  private static void setupAppBar(String paramString, AppCompatActivity paramAppCompatActivity) {
    AppBarLayout appBarLayout = (AppBarLayout)paramAppCompatActivity.findViewById(R.id.appbar_default);
    ThemeWidgetUtil.IAppBarResponse iAppBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
        @Override
        public void onAppBarResponse() {
          paramAppCompatActivity.finish();
        }
      };
    ThemeWidgetUtil.initAppBarDefault(appBarLayout, paramString, iAppBarResponse, paramAppCompatActivity);
  }

  private void handleOnResume() {
    reloadPage();
  }

  /**
   * Reattaches tick callbacks on the current list to this instance without starting new loops
   * (false), then shows the cache or fetches.
   */
  public void reloadPage() {
    bindCardTimers(false);
    // A cached list younger than 30 seconds is shown without fetching again.
    if (!TimeUtil.timeStampIsOutdated(30000L, sFetchTS_cardList) && cardList != null) {
      showCards(cardList);
      return;
    }
    cardRequest.fetchUserCardList(getActivity(), createCardResponse());
  }

  /**
   * The loader uses the activity captured here. The error dialog looks up the activity when the
   * error arrives.
   */
  public final GiftCardReceivedRequest.IRequestResponse createCardResponse() {
    Activity act = getActivity();
    return new GiftCardReceivedRequest.IRequestResponse() {
        @Override
        public void onError(ErrorParseUtil.ErrorObject param1ErrorObject) {
          ErrorDialogUtil.showErrorDialog2(param1ErrorObject, MyRewardsMainFragment.this.getActivity());
        }

        @Override
        public void onFinally() {
          LoaderDialogUtil.hideLoader();
        }

        @Override
        public void onStartService() {
          LoaderDialogUtil.showLoader(act);
        }

        @Override
        public void onSuccess(GiftCardReceivedRequest.ResponseInfo param1ResponseInfo) {
          MyRewardsMainFragment.sFetchTS_cardList = TimeUtil.getCurrentTimeMs();
          // Stops the old list's loops before the list is replaced. Otherwise they would keep
          // ticking with no list left to reach them.
          if (MyRewardsMainFragment.getCardList() != null)
            for (int b = 0; b < MyRewardsMainFragment.getCardList().size(); b++)
              ((GiftCardReceivedData)MyRewardsMainFragment.getCardList().get(b)).stopCardTimerLoop();
          MyRewardsMainFragment.setCardList(param1ResponseInfo.gcReceivedList);
          // true starts a timer loop for each locked card that still has time remaining.
          MyRewardsMainFragment.bindFragmentTimers(MyRewardsMainFragment.this, true);
          MyRewardsMainFragment.showFragmentCards(MyRewardsMainFragment.this, MyRewardsMainFragment.getCardList());
        }
      };
  }

  /**
   * Returns its argument so the call can be used as a value.
   */
  public static ArrayList setCardList(ArrayList paramArrayList) {
    cardList = paramArrayList;
    return paramArrayList;
  }

  public static void bindFragmentTimers(MyRewardsMainFragment paramMyRewardsMainFragment, boolean paramBoolean) {
    paramMyRewardsMainFragment.bindCardTimers(paramBoolean);
  }

  public static void showFragmentCards(MyRewardsMainFragment paramMyRewardsMainFragment, ArrayList paramArrayList) {
    paramMyRewardsMainFragment.showCards(paramArrayList);
  }

  /**
   * Only locked cards with time remaining get a callback. With setLoop false, only the callback is
   * replaced and any running loop is left alone. Each call points the callbacks at this instance.
   */
  public final void bindCardTimers(final boolean setLoop) {
      if (cardList != null) {
          for (int b = 0; b < cardList.size(); b++) {
              final GiftCardReceivedData data = (GiftCardReceivedData) cardList.get(b);
              if (data.isLocked && data.refTimeRemainingMillis > 0) {
                  if (setLoop)
                      data.createCardTimerLoop(getActivity());
                  data.mTimerResponseUpdate = new GiftCardReceivedData.IResponseUpdate() {
                      @Override
                      public void onUpdate(GiftCardReceivedData giftCardReceivedData, int timeMillis, Context context) {
                          MyRewardsMainFragment.dispatchCardTick(MyRewardsMainFragment.this, giftCardReceivedData,
                                  timeMillis, getActivity());
                      }
                  };
              }
          }
      }
  }

  public static void dispatchCardTick(MyRewardsMainFragment paramMyRewardsMainFragment, GiftCardReceivedData paramGiftCardReceivedData, int paramInt, Context paramContext) {
    paramMyRewardsMainFragment.handleCardTimerTick(paramGiftCardReceivedData, paramInt, paramContext);
  }

  /**
   * paramInt is the elapsed time in milliseconds. With refTimeRemainingMillis 5000, a tick of 5001
   * unlocks the card, while 5000 (difference 0) keeps it locked and only redraws the row.
   */
  private void handleCardTimerTick(GiftCardReceivedData paramGiftCardReceivedData, int paramInt, Context paramContext) {
    if (paramGiftCardReceivedData.isLocked) {
      if (paramGiftCardReceivedData.refTimeRemainingMillis - paramInt < 0) {
        paramGiftCardReceivedData.isLocked = false;
        // Zeroing the fetch time makes the next reloadPage fetch again so the server state
        // replaces the local unlock.
        sFetchTS_cardList = 0L;
        // Dropping the callback stops further ticks for this card from reaching the fragment.
        paramGiftCardReceivedData.mTimerResponseUpdate = null;
        // When not resumed, the reload happens in onResume instead.
        if (isResumed())
          reloadPage();
        return;
      }
      // posIndex must match the row's adapter position, or another row gets redrawn.
      if (timerEnabled)
        this.adapter.notifyItemChanged(paramGiftCardReceivedData.posIndex);
    }
  }

  /**
   * paramArrayList must not be null. A non-empty list becomes the adapter's list by reference, so
   * adapter removals also change cardList.
   */
  public final void showCards(ArrayList paramArrayList) {
    if (paramArrayList.size() > 0) {
      this.adapter.setDataList(paramArrayList);
      this.recyclerView.startLayoutAnimation();
      this.adapter.notifyDataSetChanged();
      this.emptyView.setVisibility(View.INVISIBLE);
      this.recyclerView.setVisibility(View.VISIBLE);
      return;
    }
    Context context = getActivity();
    this.emptyView.setVisibility(View.VISIBLE);
    this.recyclerView.setVisibility(View.INVISIBLE);
    TextView emptyTitleView = (TextView)ResourceUtil.getViewByString("generic_empty_title", this.emptyView, context);
    emptyTitleView.setText(getString(R.string.rewards_empty_myrewards_title));
    TextView emptyMsgView = (TextView)ResourceUtil.getViewByString("generic_empty_msg", this.emptyView, context);
    emptyMsgView.setText(getString(R.string.rewards_empty_myrewards_msg));
    ImageView imageView = (ImageView)ResourceUtil.getViewByString("generic_empty_img", this.emptyView, context);
    imageView.setImageResource(ResourceUtil.getDrawableIdFromString("empty_wallet", context));
    LottieAnimationView lottieAnimationView = (LottieAnimationView)ResourceUtil
        .getViewByString("generic_empty_animation", this.emptyView, context);
    lottieAnimationView.setVisibility(View.VISIBLE);
    int raw = ResourceUtil.getRawIdFromString("animation_empty_wallet", context);
    lottieAnimationView.setAnimation(raw);
    lottieAnimationView.playAnimation();
    // -1 makes the empty-state animation repeat indefinitely.
    lottieAnimationView.setRepeatCount(-1);
    Button button = (Button)ResourceUtil.getViewByString("generic_empty_button", this.emptyView, context);
    // The empty state here offers no button and no offer suggestion.
    button.setVisibility(View.GONE);
    TextView suggestOfferTextView = (TextView)ResourceUtil.getViewByString("empty_page_suggest_offer_text", this.emptyView, context);
    suggestOfferTextView.setVisibility(View.GONE);
  }

  public static ArrayList getCardList() {
    return cardList;
  }

  public static void removeCardFromList(GiftCardReceivedData paramGiftCardReceivedData, ArrayList paramArrayList) {
    removeFromList(paramGiftCardReceivedData, paramArrayList);
  }

  // Removes the entry that is this very object, if present.
  public static void removeFromList(GiftCardReceivedData paramGiftCardReceivedData, ArrayList paramArrayList) {
    int index = -1;
    for (int i = 0; i < paramArrayList.size(); i++) {
      if (paramArrayList.get(i) == paramGiftCardReceivedData) {
        index = i;
        break;
      }
    }
    // With no match, the list is left unchanged.
    if (index >= 0)
      paramArrayList.remove(index);
  }

  /**
   * Matches by cardId rather than identity and keeps the position of the first match. With no
   * match nothing changes. cardList must be non-null.
   */
  public static void replaceCard(GiftCardReceivedData paramGiftCardReceivedData) {
    int b = 0;
    while (true) {
      if (b >= cardList.size())
        return;
      if (((GiftCardReceivedData)cardList.get(b)).cardId.equals(paramGiftCardReceivedData.cardId)) {
        cardList.remove(b);
        cardList.add(b, paramGiftCardReceivedData);
        return;
      }
      b++;
    }
  }

  public static boolean isTimerEnabled() {
    return timerEnabled;
  }

  public static void resetCardTimerUpdates() {
    clearCardTimerUpdates();
  }

  /**
   * Detaches every tick callback so no row redraws or reloads come from this list. The timer loops
   * themselves are not stopped. cardList must be non-null.
   */
  public static void clearCardTimerUpdates() {
    for (int b = 0; b < cardList.size(); b++) {
      GiftCardReceivedData giftCardReceivedData = (GiftCardReceivedData)cardList.get(b);
      giftCardReceivedData.mTimerResponseUpdate = null;
    }
  }

  /**
   * After showCards, cards is the same list object as the fragment's cardList.
   */
  public static class CardAdapter extends RecyclerView.Adapter {
    public Context context;

    public ArrayList cards;

    public CardAdapter(Context param1Context, ArrayList param1ArrayList) {
      this.context = param1Context;
      this.cards = param1ArrayList;
    }

    public static ArrayList getCards(CardAdapter cardAdapter) {
      return cardAdapter.cards;
    }

    public static Context getContext(CardAdapter cardAdapter) {
      return cardAdapter.context;
    }

    public static GiftCardArchiveRequest.IRequestResponse archiveResponseFor(CardAdapter cardAdapter, int position, GiftCardReceivedData data, Context context) {
      return cardAdapter.createArchiveResponse(position, data, context);
    }

    /**
     * position is the row position at the last bind. On success, the card is removed by identity
     * and that position is reported as removed.
     */
    public final GiftCardArchiveRequest.IRequestResponse createArchiveResponse(final int position, final GiftCardReceivedData data, final Context context) {
      GiftCardArchiveRequest.IRequestResponse iRequestResponse = new GiftCardArchiveRequest.IRequestResponse() {
        @Override
        public void onError(ErrorParseUtil.ErrorObject param1ErrorObject) {
          ErrorDialogUtil.showErrorDialog2(param1ErrorObject, context);
        }

        @Override
        public void onFinally() {
          LoaderDialogUtil.hideLoader();
        }

        @Override
        public void onStartService() {
          LoaderDialogUtil.showLoader(context);
        }

        @Override
        public void onSuccess(GiftCardArchiveRequest.ResponseInfo param1ResponseInfo) {
          MyRewardsMainFragment.removeCardFromList(data, CardAdapter.getCards(CardAdapter.this));
          CardAdapter.this.notifyItemRemoved(position);
          DialogUtil.showGenericAlertDialog1(null, param1ResponseInfo.archiveSuccessMsg, context, null);
        }
      };
      return iRequestResponse;
    }

    /**
     * PAYPAL cards always show the issued date. Other cards with a started timer show the
     * remaining time: for example, 60000 ms reference minus 15000 ms elapsed formats 45000 ms.
     * brandType must be non-null when timers are enabled.
     */
    public void bindItem(CardViewHolder param1CardViewHolder, final int position) {
      final GiftCardReceivedData data = (GiftCardReceivedData)this.cards.get(position);
      param1CardViewHolder.titleView.setText(data.cardTitle);
      if (MyRewardsMainFragment.isTimerEnabled()) {
        if (data.brandType.equals("PAYPAL")) {
          param1CardViewHolder.dateView.setText(data.issuedDateMsg);
        } else if (data.getCardTimeMillisEllapsed() > 0) {
          int i = data.getCardTimeMillisEllapsed();
          String str = TimeUtil.determinieDurationStr(data.refTimeRemainingMillis - i, data.detailNumberMsg);
          param1CardViewHolder.dateView.setText(str);
        } else {
          param1CardViewHolder.dateView.setText(data.issuedDateMsg);
        }
      } else {
        param1CardViewHolder.dateView.setText(data.issuedDateMsg);
      }
      int i = ResourceUtil.getDrawableIdFromString("img_giftcard_default", this.context);
      ImageUtil.displayImage1(data.iconUrl, param1CardViewHolder.logoView, i, this.context);
      if (data.isLocked) {
        param1CardViewHolder.lockContainer.setVisibility(View.VISIBLE);
      } else {
        param1CardViewHolder.lockContainer.setVisibility(View.GONE);
      }

      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View param2View) {
          // Ticks are detached before the detail screen opens. Returning triggers onResume, which
          // reattaches them.
          MyRewardsMainFragment.resetCardTimerUpdates();
          ContainerLibActivity.startMyReweardsDetail(data, new MyRewardsDetailFragment.IDetailResponse() {
              @Override
              public void onUpdateGcReceivedList(GiftCardReceivedData param3GiftCardReceivedData) {
                // Removes by identity, so the detail screen must pass the same object it received.
                MyRewardsMainFragment.removeCardFromList(param3GiftCardReceivedData, CardAdapter.getCards(CardAdapter.this));
              }

              @Override
              public void replaceCard(GiftCardReceivedData param3GiftCardReceivedData) {
                MyRewardsMainFragment.replaceCard(param3GiftCardReceivedData);
              }

              @Override
              public void resetTS() {
                // The next reloadPage fetches instead of using the cache.
                MyRewardsMainFragment.sFetchTS_cardList = 0L;
              }
            }, CardAdapter.getContext(CardAdapter.this));
        }
      };
      param1CardViewHolder.itemView.setOnClickListener(onClickListener);

      // A long press leads to the archive menu, then a confirmation, then the archive request for
      // this card and position.
      View.OnLongClickListener onLongClickListener = new CardLongClickListener(this, data, position);
      param1CardViewHolder.itemView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup param1ViewGroup, int param1Int) {
      int i = ResourceUtil.getLayoutIdFromString("wallet_adapter_giftcard", this.context);
      View view = LayoutInflater.from(param1ViewGroup.getContext()).inflate(i, param1ViewGroup, false);
      return new CardViewHolder(view, this.context);
    }

    @Override
    public int getItemCount() {
      // A null list shows no rows.
      if (this.cards == null)
        return 0;
      return this.cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder param1ViewHolder, int param1Int) {
      bindItem((CardViewHolder)param1ViewHolder, param1Int);
    }

    /**
     * Stores the reference without copying. The caller must notify the adapter.
     */
    public void setDataList(ArrayList param1ArrayList) {
      this.cards = param1ArrayList;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
      public final ImageView logoView;

      public final RelativeLayout lockContainer;

      public final ImageView lockIcon;

      public final TextView titleView;

      public final TextView dateView;

      public CardViewHolder(View param1View, Context param1Context) {
        super(param1View);
        this.logoView = (ImageView)ResourceUtil.getViewByString("card_item_logo", param1View, param1Context);
        this.lockContainer = (RelativeLayout)ResourceUtil.getViewByString("card_item_lock_img_container", param1View, param1Context);
        this.lockIcon = (ImageView)ResourceUtil.getViewByString("card_item_lock_img", param1View, param1Context);
        this.titleView = (TextView)ResourceUtil.getViewByString("card_item_title", param1View, param1Context);
        this.dateView = (TextView)ResourceUtil.getViewByString("card_item_redeem_date", param1View, param1Context);
      }
    }
  }
}
