/*
 * Shows the user's received gift cards as a list, or an empty-state view when there are none. On
 * every resume it fetches the cards, unless the static cached list is under 30 seconds old. After
 * showCards, the adapter holds the static cardList by reference, so removals made through the
 * adapter or the detail screen also change the cache. Locked cards with time remaining get a tick
 * callback: each tick redraws the card's row, and once elapsed time passes the remaining time the
 * card unlocks, the cache timestamp is zeroed and the page reloads if resumed. A long press leads
 * through a menu and a confirmation to an archive request whose success removes the card and its
 * row.
 */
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
import com.airbnb.lottie.LottieDrawable;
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

public class MyRewardsMainFragment extends Fragment {
  /**
   * Static cache of the last fetched cards, shared by every instance of this fragment. It is null
   * until the first successful fetch; reloadPage, bindCardTimers and the fetch success handler
   * check for that.
   */
  public static ArrayList cardList;
  /**
   * When set, change animations are turned off, each tick redraws a row, and non-PAYPAL rows with
   * elapsed time show a countdown instead of the issue date.
   */
  public static boolean timerEnabled;
  // Time of the last successful card list fetch; 0 forces a reload.
  public static long sFetchTS_cardList;
  public RecyclerView recyclerView;
  public View emptyView;
  /**
   * Created with an empty list in onCreateView; showCards later points it at the fetched list.
   */
  public CardAdapter adapter;
  public GiftCardReceivedRequest cardRequest;

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Empties the menu, so this screen contributes no options items.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
    View view = inflater.inflate(ResourceUtil.getLayoutIdFromString("wallet_fragment_main", appCompatActivity), container, false);
    String str = LocStringUtil.getLocString(R.string.general_wallet, appCompatActivity);
    setupAppBar(str, appCompatActivity);
    this.emptyView = ResourceUtil.getViewByString("emptylayout_id", view, appCompatActivity);
    // The adapter starts with an empty list, so the RecyclerView has an adapter before any data
    // arrives.
    ArrayList arrayList = new ArrayList();
    this.adapter = new CardAdapter(getActivity(), arrayList);
    this.recyclerView = (RecyclerView)ResourceUtil.getViewByString("card_recycler_view", view, appCompatActivity);
    RecyclerViewUtil.initRecyclerView(this.recyclerView, this.adapter, null, appCompatActivity, null, null);
    this.recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing)));
    // Without this, every per-tick notifyItemChanged would play a change animation on the row.
    if (timerEnabled) {
      ((SimpleItemAnimator)this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    this.cardRequest = new GiftCardReceivedRequest();
    // Both views stay hidden until showCards picks one, after the cache check or fetch in
    // onResume.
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
    // The list is rechecked every time the screen comes back, for example after returning from a
    // card's detail screen.
    handleOnResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private static void setupAppBar(String title, AppCompatActivity activity) {
    AppBarLayout appBarLayout = (AppBarLayout)activity.findViewById(R.id.appbar_default);
    // The app bar's callback closes the hosting activity.
    ThemeWidgetUtil.IAppBarResponse iAppBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
        @Override
        public void onAppBarResponse() {
          activity.finish();
        }
      };
    ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, iAppBarResponse, activity);
  }

  private void handleOnResume() {
    reloadPage();
  }

  public void reloadPage() {
    // Reattaches tick callbacks from the cached locked cards to this fragment, for instance after
    // resetCardTimerUpdates cleared them when a detail screen opened. Passing false creates no new
    // timer loops.
    bindCardTimers(false);
    // A cached list younger than 30 seconds is shown without fetching again.
    if (!TimeUtil.timeStampIsOutdated(30000L, sFetchTS_cardList) && cardList != null) {
      showCards(cardList);
      return;
    }
    // Results arrive through the callbacks built by createCardResponse.
    cardRequest.fetchUserCardList(getActivity(), createCardResponse());
  }

  public final GiftCardReceivedRequest.IRequestResponse createCardResponse() {
    // Captured once here for the loader, while onError asks for the activity again at the time the
    // error arrives.
    Activity act = getActivity();
    return new GiftCardReceivedRequest.IRequestResponse() {
        @Override
        public void onError(ErrorParseUtil.ErrorObject errorObject) {
          ErrorDialogUtil.showErrorDialog2(errorObject, MyRewardsMainFragment.this.getActivity());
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
        public void onSuccess(GiftCardReceivedRequest.ResponseInfo responseInfo) {
          // Stamped before the list is replaced, so a reloadPage within 30 seconds reuses this
          // list.
          MyRewardsMainFragment.sFetchTS_cardList = TimeUtil.getCurrentTimeMs();
          // The previous list's cards stop their timer loops before being dropped, so they no
          // longer tick into this fragment.
          if (MyRewardsMainFragment.getCardList() != null)
            for (int i = 0; i < MyRewardsMainFragment.getCardList().size(); i++)
              ((GiftCardReceivedData)MyRewardsMainFragment.getCardList().get(i)).stopCardTimerLoop();
          MyRewardsMainFragment.setCardList(responseInfo.gcReceivedList);
          // True creates a timer loop for each new locked card with time left and attaches its
          // callback.
          MyRewardsMainFragment.bindFragmentTimers(MyRewardsMainFragment.this, true);
          // A fragment left while the request ran has no screen to draw on; the list stays cached.
          if (isAdded())
            MyRewardsMainFragment.showFragmentCards(MyRewardsMainFragment.this, MyRewardsMainFragment.getCardList());
        }
      };
  }

  /**
   * Returns its argument unchanged.
   */
  public static ArrayList setCardList(ArrayList cards) {
    cardList = cards;
    return cards;
  }

  /**
   * Static forwarders used by the anonymous callbacks to reach the instance methods.
   */
  public static void bindFragmentTimers(MyRewardsMainFragment fragment, boolean setLoop) {
    fragment.bindCardTimers(setLoop);
  }

  public static void showFragmentCards(MyRewardsMainFragment fragment, ArrayList cards) {
    fragment.showCards(cards);
  }

  /**
   * Only cards that are locked and have positive refTimeRemainingMillis get a callback. Each call
   * replaces their callback with a new one bound to this fragment, while other cards keep whatever
   * callback they had.
   */
  public final void bindCardTimers(final boolean setLoop) {
      if (cardList != null) {
          for (int i = 0; i < cardList.size(); i++) {
              final GiftCardReceivedData data = (GiftCardReceivedData) cardList.get(i);
              if (data.isLocked && data.refTimeRemainingMillis > 0) {
                  if (setLoop)
                      data.createCardTimerLoop(getActivity());
                  data.mTimerResponseUpdate = new GiftCardReceivedData.IResponseUpdate() {
                      @Override
                      public void onUpdate(GiftCardReceivedData giftCardReceivedData, int timeMillis, Context context) {
                          // Uses the fragment's activity at tick time, not the context the card
                          // passes in.
                          MyRewardsMainFragment.dispatchCardTick(MyRewardsMainFragment.this, giftCardReceivedData,
                                  timeMillis, getActivity());
                      }
                  };
              }
          }
      }
  }

  public static void dispatchCardTick(MyRewardsMainFragment fragment, GiftCardReceivedData card, int elapsedMillis, Context context) {
    fragment.handleCardTimerTick(card, elapsedMillis, context);
  }

  /**
   * With refTimeRemainingMillis 5000, an elapsedMillis of 5001 unlocks the card, while 5000
   * (difference 0) keeps it locked and only redraws the row.
   */
  private void handleCardTimerTick(GiftCardReceivedData card, int elapsedMillis, Context context) {
    if (card.isLocked) {
      if (card.refTimeRemainingMillis - elapsedMillis < 0) {
        card.isLocked = false;
        // A zero timestamp makes the next reloadPage fetch the list again instead of showing the
        // cache.
        sFetchTS_cardList = 0L;
        // Dropping the callback means no further ticks from this card reach the fragment.
        card.mTimerResponseUpdate = null;
        // When not resumed, onResume reloads later, and the zeroed stamp forces a fetch then.
        if (isResumed())
          reloadPage();
        return;
      }
      if (timerEnabled)
        this.adapter.notifyItemChanged(card.posIndex);
    }
  }

  /**
   * cards must not be null. A non-empty list becomes the adapter's list by reference, so
   * adapter removals also change cardList.
   */
  public final void showCards(ArrayList cards) {
    // Any non-empty list shows the cards; an empty one falls through to the empty-state setup
    // below.
    if (cards.size() > 0) {
      this.adapter.setDataList(cards);
      // The layout animation replays each time a list is shown, including cache hits on resume.
      this.recyclerView.startLayoutAnimation();
      this.adapter.notifyDataSetChanged();
      this.emptyView.setVisibility(View.INVISIBLE);
      this.recyclerView.setVisibility(View.VISIBLE);
      return;
    }
    // Every empty-state view is looked up by its resource name inside emptyView and filled in on
    // each call.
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
    // The empty-state animation repeats indefinitely.
    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
    Button button = (Button)ResourceUtil.getViewByString("generic_empty_button", this.emptyView, context);
    // The empty state's button and offer suggestion are hidden, leaving title, message, image and
    // animation.
    button.setVisibility(View.GONE);
    TextView suggestOfferTextView = (TextView)ResourceUtil.getViewByString("empty_page_suggest_offer_text", this.emptyView, context);
    suggestOfferTextView.setVisibility(View.GONE);
  }

  public static ArrayList getCardList() {
    return cardList;
  }

  public static void removeCardFromList(GiftCardReceivedData card, ArrayList list) {
    removeFromList(card, list);
  }

  // Removes the entry that is this very object, if present.
  public static void removeFromList(GiftCardReceivedData card, ArrayList list) {
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i) == card) {
        index = i;
        break;
      }
    }
    // An index of -1 means no entry was this object, so the list is left unchanged.
    if (index >= 0)
      list.remove(index);
  }

  /**
   * Matches by cardId with equals, not by identity, and replaces only the first match. With no
   * match, cardList stays unchanged. cardList must not be null.
   */
  public static void replaceCard(GiftCardReceivedData card) {
    int i = 0;
    while (true) {
      if (i >= cardList.size())
        return;
      if (((GiftCardReceivedData)cardList.get(i)).cardId.equals(card.cardId)) {
        // Removing and then adding at the same index keeps the card's place in the list.
        cardList.remove(i);
        cardList.add(i, card);
        return;
      }
      i++;
    }
  }

  public static boolean isTimerEnabled() {
    return timerEnabled;
  }

  public static void resetCardTimerUpdates() {
    clearCardTimerUpdates();
  }

  /**
   * Clears the tick callback of every cached card, so ticks stop reaching this fragment while a
   * detail screen is open. cardList must not be null. The next reloadPage restores the callbacks
   * through bindCardTimers(false).
   */
  public static void clearCardTimerUpdates() {
    for (int i = 0; i < cardList.size(); i++) {
      GiftCardReceivedData giftCardReceivedData = (GiftCardReceivedData)cardList.get(i);
      giftCardReceivedData.mTimerResponseUpdate = null;
    }
  }

  /**
   * Keeps the context used for resource lookups and dialogs, and the list of cards. setDataList
   * swaps the list by reference.
   */
  public static class CardAdapter extends RecyclerView.Adapter {
    public Context context;

    public ArrayList cards;

    public CardAdapter(Context context, ArrayList cards) {
      this.context = context;
      this.cards = cards;
    }

    public static ArrayList getCards(CardAdapter cardAdapter) {
      return cardAdapter.cards;
    }

    public static Context getContext(CardAdapter cardAdapter) {
      return cardAdapter.context;
    }

    /**
     * Static forwarder used by ArchiveConfirmListener to build the archive callbacks for a card.
     */
    public static GiftCardArchiveRequest.IRequestResponse archiveResponseFor(CardAdapter cardAdapter, int position, GiftCardReceivedData data, Context context) {
      return cardAdapter.createArchiveResponse(position, data, context);
    }

    /**
     * On success, the card is removed by identity and the row it held is reported as removed.
     */
    public final GiftCardArchiveRequest.IRequestResponse createArchiveResponse(final int position, final GiftCardReceivedData data, final Context context) {
      GiftCardArchiveRequest.IRequestResponse iRequestResponse = new GiftCardArchiveRequest.IRequestResponse() {
        @Override
        public void onError(ErrorParseUtil.ErrorObject errorObject) {
          ErrorDialogUtil.showErrorDialog2(errorObject, context);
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
        public void onSuccess(GiftCardArchiveRequest.ResponseInfo responseInfo) {
          // The card's row now, not the bound position, which an earlier removal may have shifted.
          int index = CardAdapter.getCards(CardAdapter.this).indexOf(data);
          MyRewardsMainFragment.removeCardFromList(data, CardAdapter.getCards(CardAdapter.this));
          // A card already missing from the list, for example one removed through the detail
          // screen, yields -1, so no row is reported.
          if (index >= 0)
            CardAdapter.this.notifyItemRemoved(index);
          // Shows the server's archive message in an alert with no title and no response listener.
          DialogUtil.showGenericAlertDialog1(null, responseInfo.archiveSuccessMsg, context, null);
        }
      };
      return iRequestResponse;
    }

    public void bindItem(CardViewHolder holder, final int position) {
      // The row reads its card from the adapter's current list at the bound position.
      final GiftCardReceivedData data = (GiftCardReceivedData)this.cards.get(position);
      holder.titleView.setText(data.cardTitle);
      // For example, a non-PAYPAL card with refTimeRemainingMillis 60000 and 15000 ms elapsed
      // shows the duration text for 45000. A card with no elapsed time, a PAYPAL card, or
      // timerEnabled unset shows issuedDateMsg.
      if (MyRewardsMainFragment.isTimerEnabled()) {
        // brandType must not be null for this comparison.
        if (data.brandType.equals("PAYPAL")) {
          holder.dateView.setText(data.issuedDateMsg);
        } else if (data.getCardTimeMillisEllapsed() > 0) {
          int i = data.getCardTimeMillisEllapsed();
          String str = TimeUtil.determinieDurationStr(data.refTimeRemainingMillis - i, data.detailNumberMsg);
          holder.dateView.setText(str);
        } else {
          holder.dateView.setText(data.issuedDateMsg);
        }
      } else {
        holder.dateView.setText(data.issuedDateMsg);
      }
      // The default gift-card drawable is handed to displayImage1 along with the icon URL.
      int i = ResourceUtil.getDrawableIdFromString("img_giftcard_default", this.context);
      ImageUtil.displayImage1(data.iconUrl, holder.logoView, i, this.context);
      // Holders are recycled, so both branches must set the lock overlay's visibility, or a
      // previous card's state would remain.
      if (data.isLocked) {
        holder.lockContainer.setVisibility(View.VISIBLE);
      } else {
        holder.lockContainer.setVisibility(View.GONE);
      }

      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tick callbacks are cleared before the detail screen opens; onResume reattaches them on
          // return.
          MyRewardsMainFragment.resetCardTimerUpdates();
          ContainerLibActivity.startMyReweardsDetail(data, new MyRewardsDetailFragment.IDetailResponse() {
              @Override
              public void onUpdateGcReceivedList(GiftCardReceivedData card) {
                // Removes by identity from the adapter's list, which after showCards is the cached
                // cardList itself.
                MyRewardsMainFragment.removeCardFromList(card, CardAdapter.getCards(CardAdapter.this));
              }

              @Override
              public void replaceCard(GiftCardReceivedData card) {
                // Replaces the card by cardId in the static cardList.
                MyRewardsMainFragment.replaceCard(card);
              }

              @Override
              public void resetTS() {
                // Zeroing the stamp forces a fetch the next time this fragment resumes.
                MyRewardsMainFragment.sFetchTS_cardList = 0L;
              }
            }, CardAdapter.getContext(CardAdapter.this));
        }
      };
      holder.itemView.setOnClickListener(onClickListener);

      // The position captured here is only passed along; the archive success handler looks up the
      // card's current index instead.
      View.OnLongClickListener onLongClickListener = new CardLongClickListener(this, data, position);
      holder.itemView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The layout is found by name through this.context, while the inflater uses the parent's
      // context.
      int i = ResourceUtil.getLayoutIdFromString("wallet_adapter_giftcard", this.context);
      View view = LayoutInflater.from(parent.getContext()).inflate(i, parent, false);
      return new CardViewHolder(view, this.context);
    }

    @Override
    public int getItemCount() {
      // A null list counts as zero rows.
      if (this.cards == null)
        return 0;
      return this.cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((CardViewHolder)holder, position);
    }

    /**
     * The list is stored by reference, not copied, so later changes to it are seen by the adapter.
     */
    public void setDataList(ArrayList cards) {
      this.cards = cards;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
      public final ImageView logoView;

      public final RelativeLayout lockContainer;

      public final ImageView lockIcon;

      public final TextView titleView;

      public final TextView dateView;

      /**
       * Each child view is looked up by its resource name string within the inflated row.
       */
      public CardViewHolder(View itemView, Context context) {
        super(itemView);
        this.logoView = (ImageView)ResourceUtil.getViewByString("card_item_logo", itemView, context);
        this.lockContainer = (RelativeLayout)ResourceUtil.getViewByString("card_item_lock_img_container", itemView, context);
        this.lockIcon = (ImageView)ResourceUtil.getViewByString("card_item_lock_img", itemView, context);
        this.titleView = (TextView)ResourceUtil.getViewByString("card_item_title", itemView, context);
        this.dateView = (TextView)ResourceUtil.getViewByString("card_item_redeem_date", itemView, context);
      }
    }
  }
}
