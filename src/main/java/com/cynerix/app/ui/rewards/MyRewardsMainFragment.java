/*
 * Lists the user's received gift cards in a grid and opens a card's detail page on tap. onResume
 * calls handleFetchCardsList only when the host RewardsActivity reports the rewards page. That
 * method reuses the held list while the static fetch timestamp is fresh; otherwise it starts a
 * GiftCardReceivedRequest whose callback stamps the time, stores the list and calls showCards.
 * showCards switches between the grid and the empty layout and builds a new adapter each time.
 * Every detail page gets an ArchiveSuccessCallback that removes the archived card from the same
 * list object and redraws the grid.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.AdapterView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.GiftCardReceivedRequest;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.GiftCardReceivedData;
import com.cynerix.app.util.TimeUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;

public class MyRewardsMainFragment extends Fragment {

    // Time stamp of the last card list fetch
    public static long sFetchTS_cardList;

    private GiftCardReceivedRequest cardRequest;

    private ProgressDialog progressDialog;
    /**
     * Replaced with a new adapter on every showCards call.
     */
    private CardListAdapter adapter;
    /**
     * Null until a fetch succeeds. The adapter and the item listener hold this same list object,
     * so removeCard's changes reach them before refreshCards redraws.
     */
    private ArrayList<GiftCardReceivedData> cardList;

    //====================
    // ADAPTER
    //====================
    static final class CardListAdapter extends ArrayAdapter<GiftCardReceivedData> {
        /**
         * Keeps a row's looked-up views in the row's tag, so recycled rows skip findViewById.
         */
        static final class ViewHolder {
            ImageView logoView;
            ImageView lockView;
            TextView titleView, dateView;
            RelativeLayout topPaddingView, bottomPaddingView;
        }

        // Resource ID for the layout row
        private static int layoutId = R.layout.giftcard_myrewards_main_adapter;

        /**
         * Must be an Activity, because getView casts it to get a layout inflater.
         */
        private Context context;

        /**
         * The same list handed to ArrayAdapter, so positions here match the adapter's count.
         */
        private ArrayList<GiftCardReceivedData> cards;

        public CardListAdapter(Context context, ArrayList<GiftCardReceivedData> cards) {
            super(context, layoutId, cards);
            this.context = context;
            this.cards = cards;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder record to cut down on the number of findViewById invocations
            ViewHolder holder;

            // A new row is inflated and tagged with a fresh holder. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {

                // 1. Retrieve layout

                // Don't attach new view to root at this time since it will happen automatically as soon as the method returns
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

                // Set view holder pattern
                holder = new ViewHolder();

                // Initialize cached views
                holder.logoView = (ImageView) convertView.findViewById(R.id.card_item_logo);
                holder.lockView = (ImageView) convertView.findViewById(R.id.card_item_lock_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.card_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.card_item_redeem_date);

                holder.topPaddingView = (RelativeLayout) convertView.findViewById(R.id.first_item_dummy_padding_top);
                holder.bottomPaddingView = (RelativeLayout) convertView.findViewById(R.id.last_item_dummy_padding_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set text values
            GiftCardReceivedData card = cards.get(position);
            // Every field is set on every call, because a recycled row still shows the previous
            // card's values.
            holder.titleView.setText(card.cardTitle);
            holder.dateView.setText(card.issuedDateMsg);

            // Set logo
            ImageUtil.displayImageCustom(card.iconUrl, holder.logoView, R.drawable.logo_giftcard_default, context);

            // Set lock image visibility
            if (card.isLocked) {
                // INVISIBLE keeps the lock's space, so titles line up across locked and unlocked
                // cards.
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                holder.lockView.setVisibility(View.INVISIBLE);
            }

            // Set top and bottom padding
            //  Only the first item shows the dummy top padding
            //  Only the last item shows the dummy bottom padding
            if (position == 0) {
                // Both padding rows are reset on every call, so a recycled first row reused
                // further down loses its top padding. With 3 cards, position 0 shows the top
                // padding and position 2 the bottom one; a single card shows both.
                holder.topPaddingView.setVisibility(View.VISIBLE);
            } else {
                holder.topPaddingView.setVisibility(View.GONE);
            }
            if (position == cards.size() - 1) {
                holder.bottomPaddingView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomPaddingView.setVisibility(View.GONE);
            }


            // Render convert view
            return convertView;
        }


    }

    private RelativeLayout emptyLayout;
    private GridView cardGrid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.giftcard_myrewards_main_fragment, container, false);

        emptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.card_main_empty_layout);
        cardGrid = (GridView) fragmentView.findViewById(R.id.lv_card_holder);

        cardRequest = new GiftCardReceivedRequest() ;

        // The host must be a RewardsActivity. This cast and the ones in onResume,
        // handleFetchCardsList and showCards throw ClassCastException otherwise.
        progressDialog = ViewUtil.initProgressDialog((RewardsActivity) getActivity());


        // Both stay hidden until showCards picks one, so neither appears before the first data
        // arrives.
        emptyLayout.setVisibility(View.INVISIBLE);
        cardGrid.setVisibility(View.INVISIBLE);

        return fragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The fetch runs only when the host reports the rewards page. Otherwise the grid keeps
        // whatever it showed before.
        if (((RewardsActivity)getActivity()).isRewardsPage()) {
            handleFetchCardsList();
        }
    }


    /**
     * The timestamp is static but cardList belongs to this instance. A new instance with a null
     * list therefore always fetches, even right after another instance's fetch. TimeUtil judges
     * the timestamp against 30000L.
     */
    public void handleFetchCardsList() {
        // Reuse the cached list while the last fetch is recent enough, otherwise fetch again
        if (!TimeUtil.timeStampIsOutdated(30000L, sFetchTS_cardList)
                && cardList != null) {

            // The cached path still rebuilds the adapter through showCards.
            showCards(cardList);
        } else {
            // The user id comes from SharedPrefJson's stored user info. The callback holds this
            // fragment and applies the result when the request returns.
            int userId = SharedPrefJson.getUserInfo((RewardsActivity) this.getActivity()).getUserId();
            cardRequest.fetchUserCardList(
                    userId,
                    new CardListFetchCallback(this),
                    getActivity()
            );
        }
    }

    private void showCards(ArrayList<GiftCardReceivedData> cardList) {
        // An empty list shows emptyLayout instead of the grid.
        if (cardList.size()>0){
            emptyLayout.setVisibility(View.INVISIBLE);
            cardGrid.setVisibility(View.VISIBLE);
            // A new adapter and click listener are bound to the given list on each call, so taps
            // index the same list the grid renders.
            adapter = new CardListAdapter((RewardsActivity) getActivity(), cardList);
            cardGrid.setAdapter(adapter);
            cardGrid.setOnItemClickListener(new CardItemClickListener(this, cardList));
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            cardGrid.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear menu items
        menu.clear();
        // The menu.clear() above drops every item already in the menu, so this page shows no
        // options.
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static ProgressDialog getProgressDialog(MyRewardsMainFragment rewardsMainFragment) {
        return rewardsMainFragment.progressDialog;
    }


    /**
     * Raw ArrayList: the reference is stored as is and returned, which lets onSuccess store and
     * show the list in one expression.
     */
    public static ArrayList setCardList(MyRewardsMainFragment rewardsMainFragment, ArrayList cardList) {
        rewardsMainFragment.cardList = cardList;
        return cardList;
    }

    public static ArrayList getCardList(MyRewardsMainFragment rewardsMainFragment) {
        return rewardsMainFragment.cardList;
    }


    public static void refreshCards(MyRewardsMainFragment rewardsPage, ArrayList newCardList) {
        rewardsPage.showCards(newCardList);

    }

    public static MyRewardsDetailFragment.IArhiveSuccessResponse createDetailCallback(MyRewardsMainFragment rewardsMainFragment) {
        return new ArchiveSuccessCallback(rewardsMainFragment);
    }

    /**
     * Removes the given card (matched by identity) from the list of cards.
     */

    public static void removeCard(GiftCardReceivedData removeCard, ArrayList cards) {

        // -1 marks "not found". The comparison is by identity, so only the very object in the list
        // matches and an equal copy leaves the list unchanged. Only the first occurrence is
        // removed. Example: [A, B, C] with B gives removeId 1 and leaves [A, C].
        int removeId = -1;
        for (int i = 0; i < cards.size(); ++i) {
            if (((GiftCardReceivedData) cards.get(i)) == removeCard) {
                removeId = i;
                break;
            }
        }

        // Remove the card if it was found
        if (removeId >= 0) {
            // removeId is an int, so remove(int) drops by index rather than by object.
            cards.remove(removeId);
        }
    }

    /** An archived card leaves the list. */
    private static class ArchiveSuccessCallback implements MyRewardsDetailFragment.IArhiveSuccessResponse {
        private final MyRewardsMainFragment fragment;

        ArchiveSuccessCallback(MyRewardsMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onUpdateGcReceivedList(GiftCardReceivedData card) {
            ArrayList cards = getCardList(fragment);
            // With no list held yet, an archive result changes nothing here.
            if (cards != null) {
                removeCard(card, cards);
                refreshCards(fragment, cards);
            }
        }
    }

    private static class CardItemClickListener implements AdapterView.OnItemClickListener {
        private final MyRewardsMainFragment fragment;
        private final ArrayList<GiftCardReceivedData> cards;

        CardItemClickListener(MyRewardsMainFragment fragment, ArrayList<GiftCardReceivedData> cards) {
            this.fragment = fragment;
            this.cards = cards;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the list captured when showCards ran, the same list the adapter
            // renders. Each tap builds a new archive callback for the detail page.
            RewardsContainerActivity.startCardDetail(cards.get(position), createDetailCallback(fragment), fragment.getActivity());
        }
    }

    private static class CardListFetchCallback implements GiftCardReceivedRequest.ICardMainResponse {
        private final MyRewardsMainFragment fragment;

        CardListFetchCallback(MyRewardsMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        @Override
        public void onSuccess(GiftCardReceivedRequest.ResponseInfo responseInfo) {
            // A detached fragment drops the result without touching the timestamp, so the next
            // resume fetches again.
            if (fragment.getActivity() == null) {
                return;
            }
            // The timestamp is written before the list is stored and shown, marking the cache
            // fresh from this moment.
            sFetchTS_cardList = System.currentTimeMillis();
            refreshCards(fragment, setCardList(fragment, responseInfo.gcReceivedList));
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObject) { ServiceUtil.handleError(errorObject, fragment.getActivity()); }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }
}
