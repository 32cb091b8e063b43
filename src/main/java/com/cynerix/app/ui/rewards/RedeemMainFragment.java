/*
 * Lists the gift card catalog as a grid of brands, filtered by a country spinner, with the user's
 * stored balance on top. When the fragment resumes on the redeem page, handleFetchGiftCards either
 * fetches the catalog or reuses the lists kept on the fragment; it fetches when the cached copy is
 * older than five minutes or missing. Either path ends in populateCountrySpinner, whose selection
 * drives filterGiftCardsByCountry. That method saves the chosen country, groups the matching cards
 * by brand type into brandChoices and binds a new RedeemGridAdapter. Tapping a brand opens its
 * denominations in the detail screen. The host activity must be a RewardsActivity, since it is
 * cast to one throughout.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.AdapterView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.GiftCardCatalogRequest;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.GiftCardBrandChoiceData;
import com.cynerix.app.model.GiftCardChoiceData;
import com.cynerix.app.model.GiftCardCountrySelectData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.TimeUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class RedeemMainFragment extends Fragment {
	
	//--------------------------------------
	//  Inner (helper) static fields
	//--------------------------------------	
	
	public static final class RedeemGridAdapter extends ArrayAdapter<GiftCardBrandChoiceData> {
			// grid item selection callback
			public interface IRedeemAdapterResponse {
				/**
				 * Receives the grid position of the tapped brand; RedeemItemListener implements
				 * it.
				 */
				public void onClick(int index);
			}
			
			/**
			 * Caches a row's child views in the row's tag, so a recycled row skips the
			 * findViewById lookups.
			 */
			static final class GridViewHolder {
				RelativeLayout container;
				TextView titleText;
				ImageView image;
				TextView pointsText;
				TextView popularText;
				RelativeLayout topPadding;
				RelativeLayout bottomPadding;
			}
			
	    /**
	     * The same list object the fragment keeps as brandChoices, so positions here match the
	     * lookups in RedeemItemListener.
	     */
	    private ArrayList<GiftCardBrandChoiceData> brands;
	    private Activity activity;
	    private IRedeemAdapterResponse listener;
	    
	    public static IRedeemAdapterResponse getListener(RedeemGridAdapter adapter) {
	        return adapter.listener;
	    }
	    
	    public RedeemGridAdapter(Activity activity, ArrayList<GiftCardBrandChoiceData> brandData, IRedeemAdapterResponse rListener) {
	        super(activity, R.layout.giftcard_redeem_main_adapter, brandData);
	        this.activity = activity;
	        this.brands = brandData;
	        listener = rListener;
	    }
	    
	    @Override
	    public final int getCount() {
	    	// A null list yields an empty grid instead of an exception.
	    	if (brands != null) {
	    		return brands.size();
	    	} else {
	    		return 0;
	    	}
	    }
	    
	    @Override
	    public final View getView(final int position, View convertView, ViewGroup parent) {
	    	GridViewHolder tempHolder = null;
	        if (convertView == null) {
	        	
	        	// no recycled view: inflate it and build its holder
	        	convertView = activity.getLayoutInflater().inflate(R.layout.giftcard_redeem_main_adapter, parent, false);
	        	tempHolder = new GridViewHolder();
	        	tempHolder.container = (RelativeLayout)convertView.findViewById(R.id.redeem_view_container);
	        	tempHolder.titleText = (TextView)convertView.findViewById(R.id.gc_title);
	        	tempHolder.image = (ImageView)convertView.findViewById(R.id.gc_image);
	        	tempHolder.pointsText = (TextView)convertView.findViewById(R.id.gc_points);
	        	tempHolder.popularText = (TextView)convertView.findViewById(R.id.gc_popular);
	        	tempHolder.topPadding = (RelativeLayout)convertView.findViewById(R.id.first_item_dummy_padding_top);
	        	tempHolder.bottomPadding = (RelativeLayout)convertView.findViewById(R.id.last_item_dummy_padding_bottom);
	        	convertView.setTag(tempHolder);
	        	
	        } else {
	        	// reuse the holder of the recycled view
	        	tempHolder = (GridViewHolder)convertView.getTag();
	        }
	        
	        // bind the brand data
	        final GridViewHolder holder = tempHolder;
	        GiftCardBrandChoiceData brand = this.brands.get(position);
	        String brandTitle = brand.getName();
	        holder.titleText.setText(brandTitle);
	        String popularTxt = brand.getPopularTxt();
	        String imageUrl = brand.getIconUrl();
	        ImageUtil.displayImageCustom(imageUrl, holder.image, R.drawable.logo_giftcard_default, this.activity);
	        holder.pointsText.setText(brand.getPointsRange());
	        // A null popular label collapses the badge with GONE; recycled rows need the VISIBLE
	        // branch to undo that.
	        if (popularTxt == null) {
	        	holder.popularText.setVisibility(View.GONE);
	        } else {
        	holder.popularText.setVisibility(View.VISIBLE);
	        	holder.popularText.setText(popularTxt);
	        }
	        holder.container.setEnabled(true);
	        holder.container.setClickable(true);
	        // A new listener carries this position and replaces the one left from the row's
	        // previous position.
	        holder.container.setOnClickListener(new GridItemClickListener(this, position));
	        
	        // dummy padding above the first item and below the last one
	        if (position == 0) {
	        	holder.topPadding.setVisibility(View.VISIBLE);
	        } else {
	        	holder.topPadding.setVisibility(View.GONE);
	        }
	        
	        // With a single brand, position 0 is both first and last, so both paddings show.
	        if (position == brands.size() - 1) {
	        	holder.bottomPadding.setVisibility(View.VISIBLE);
	        } else {
	        	holder.bottomPadding.setVisibility(View.GONE);
	        }
	        
	        return convertView;
	    }
	}
	
	/**
	 * Static, so the fetch time outlives fragment instances and every RedeemMainFragment shares
	 * the same five-minute window.
	 */
	private static long lastFetchTime = 0;
	
	//--------------------------------------
	//  Inner fields
	//--------------------------------------
	private GiftCardCatalogRequest catalogRequest;
	private TextView balanceText;
	private ArrayList<GiftCardCountrySelectData> countries;
	private Spinner countrySpinner;
	private GridView giftCardGrid;
	private RedeemGridAdapter gridAdapter;
	private ProgressDialog progressDialog;
	private RelativeLayout emptyLayout;
	/**
	 * Whole catalog from the last fetch, kept so a resume inside the five-minute window can
	 * rebuild the grid without a request.
	 */
	private ArrayList<GiftCardChoiceData> giftCards;
	/**
	 * Rebuilt on every country selection and shared with the current grid adapter.
	 */
	private ArrayList<GiftCardBrandChoiceData> brandChoices;
	
	//--------------------------------------
	//  Static accessors
	//--------------------------------------
	public static long setLastFetchTime(long lastFetchTime) {
		RedeemMainFragment.lastFetchTime = lastFetchTime;
		return lastFetchTime;
	}
	
	public static ProgressDialog getProgressDialog(RedeemMainFragment frag) {
		return frag.progressDialog;
	}
	
	public static ArrayList setGiftCards(RedeemMainFragment frag, ArrayList giftCards) {
		frag.giftCards = giftCards;
		return giftCards;
	}
	
	public static void updateCountrySpinner(RedeemMainFragment frag, String cachedCountryName, List giftCards, ArrayList countries) {
		frag.populateCountrySpinner(cachedCountryName, giftCards, countries);
	}
	
	public static ArrayList setCountries(RedeemMainFragment frag, ArrayList countries) {
		frag.countries = countries;
		return countries;
	}
	
	public static ArrayList getCountries(RedeemMainFragment frag) {
		return frag.countries;
	}
	
	public static ArrayList getBrandChoices(RedeemMainFragment frag) {
		return frag.brandChoices;
	}
	
	public static RewardsActivity getRewardsActivity(RedeemMainFragment frag) {
		return (RewardsActivity)frag.getActivity();
	}
	
	//--------------------------------------
  //  View override methods
  //--------------------------------------	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.giftcard_redeem_main_fragment, container, false);
		catalogRequest = new GiftCardCatalogRequest();
		
		brandChoices = new ArrayList<GiftCardBrandChoiceData>();
		giftCardGrid = (GridView)rootView.findViewById(R.id.giftcard_grid);
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.giftcard_main_empty_layout);
		TextView text = (TextView)rootView.findViewById(R.id.card_main_empty_msg);
		String textMsg = this.getActivity().getString(R.string.rewards_empty_redeem_msg, "support@rewards.example");
		text.setText(textMsg);
		RelativeLayout infoBarContainer = (RelativeLayout) rootView.findViewById(R.id.infobar_container);
		countrySpinner = (Spinner) infoBarContainer.findViewById(R.id.country_spinner);
		balanceText = (TextView) infoBarContainer.findViewById(R.id.home_balance_bar_pts);
		countrySpinner.setVisibility(View.VISIBLE);
		// Both stay hidden until a country selection decides which one to show.
		emptyLayout.setVisibility(View.INVISIBLE);
		giftCardGrid.setVisibility(View.INVISIBLE);
		
		// The balance is read from the stored user once, when the view is built.
		String balanceStr = MyUtil.getBalanceString(SharedPrefJson.getUserInfo((RewardsActivity)this.getActivity()).getCurrentBalance());
		balanceText.setText(balanceStr);
		
		RelativeLayout balanceContainer = (RelativeLayout) rootView.findViewById(R.id.home_balance_click_container);
		
		RewardsActivity enclosingActivity = (RewardsActivity)getActivity();
		balanceContainer.setOnClickListener(new BalanceClickListener(enclosingActivity));
		
		progressDialog = ViewUtil.initProgressDialog((RewardsActivity)this.getActivity());
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fetch or rebuild happens only while the activity reports the redeem page as active.
		boolean isOn = ((RewardsActivity)getActivity()).isRedeemPage();
		if (isOn) {
			this.handleFetchGiftCards();
		}
	}
	
	//--------------------------------------
  //  Inner methods
  //--------------------------------------
	public void handleFetchGiftCards() {
		
		// fetch cards if the cached list is outdated or missing
		boolean gcListIsOutdated = TimeUtil.timeStampIsOutdated(5 * 60 * 1000L, RedeemMainFragment.lastFetchTime);
		// 5 * 60 * 1000 ms is 300000 ms, five minutes. Any of the three conditions forces a fetch,
		// so a new fragment instance fetches even inside the window, because its own lists are
		// still null.
		if (gcListIsOutdated || this.giftCards == null || this.countries == null) {
			RewardsActivity activity = (RewardsActivity)getActivity();
	    String userId = Integer.toString(SharedPrefJson.getUserInfo(activity).getUserId());
	    // Passes null as the current list, unlike the detail screen, which passes its shown cards.
	    catalogRequest.fetchGiftCards(userId, null, new GiftCardFetchCallback(this), activity);
	    
		// populate using list found from previous operation
		} else {
			// Null default: with no saved country, populateCountrySpinner falls back to the first
			// entry.
			String cachedCountryName = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.GIFCARD_COUNTRYSPINNER_VAL, null, (RewardsActivity)getActivity());
			this.populateCountrySpinner(cachedCountryName, this.giftCards, this.countries);
		}
	}
	
	/**
	 * Installs a new adapter and listener on every call; the listener keeps the lists passed here.
	 * Both callers pass the countries field itself, which CountryAdapter also reads, so spinner
	 * rows and listener positions match.
	 */
	private void populateCountrySpinner(String cachedCountryName, List<GiftCardChoiceData> giftCards, ArrayList<GiftCardCountrySelectData> countries) {		
		
		CountryAdapter adapter = new CountryAdapter();
		countrySpinner.setAdapter(adapter);	
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this, countries, giftCards));
		
		int countrySpinnerInd = -1;
		for (int i = 0; i < countries.size(); i++) {
			// A null cachedCountryName matches nothing, giving index -1 and so the first country.
			if (countries.get(i).countryName.equals(cachedCountryName)) {
				countrySpinnerInd = i;
				break;
			}
		}
		if (countrySpinnerInd >= 0) {
			// The spinner selection leads to CountrySelectListener, which fills the grid; nothing
			// here builds the grid directly.
			countrySpinner.setSelection(countrySpinnerInd);
		} else {
			countrySpinner.setSelection(0);
		}
	}
	
	/**
	 * Linear scan that returns the last position whose brand type string equals targetBrand, or -1
	 * when none does.
	 */
	private static int indexOfBrand(ArrayList<GiftCardBrandChoiceData> brands, String targetBrand) {
		int index = -1;
		for (int i = 0; i < brands.size(); i++) {
			GiftCardBrandChoiceData brandChoice = brands.get(i);
			String brandTypeInList = brandChoice.getBrandTrypeStr();
			if (brandTypeInList.equals(targetBrand)) {
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * Example: with cards in US, CA and GB and a selection whose countriesArray is [US, CA], the
	 * US and CA cards are kept. A card is added once per matching entry, so a repeated country in
	 * countriesArray adds it twice.
	 */
	public static void filterGiftCardsByCountry(final RedeemMainFragment frag, GiftCardCountrySelectData selectedCountry, final List<GiftCardChoiceData> giftCards) {
		
		// Save selected country to pref
		String selectedCountryName = selectedCountry.countryName;
		// Saved before filtering, so the next cached rebuild and the next fetch open on this
		// country.
		SharedPrefString.setString(SharedPrefString.StringKey.GIFCARD_COUNTRYSPINNER_VAL, selectedCountryName, (RewardsActivity)frag.getActivity());
		
		ArrayList<GiftCardChoiceData> gcsWithUsCountry = new ArrayList<GiftCardChoiceData>();
		if (giftCards != null && giftCards.size() > 0) {
			for (int i = 0; i < giftCards.size(); i++) {
				GiftCardChoiceData giftCard = giftCards.get(i);
				for (int j = 0; j < selectedCountry.countriesArray.size(); j++) {
					String targetCountry = selectedCountry.countriesArray.get(j);
					if (giftCard.country.equals(targetCountry)) {
						gcsWithUsCountry.add(giftCard);
					}
				}
			}
		}
		
		// With no match the empty message shows, and the previous brandChoices and adapter are
		// left as they were.
		if (gcsWithUsCountry.isEmpty()) {
			frag.emptyLayout.setVisibility(View.VISIBLE);
			frag.giftCardGrid.setVisibility(View.INVISIBLE);
		} else {
			
			frag.emptyLayout.setVisibility(View.INVISIBLE);
			frag.giftCardGrid.setVisibility(View.VISIBLE);
			// Cleared in place because the current adapter holds this same list.
			frag.brandChoices.clear();
			
			for (int i = 0; i < gcsWithUsCountry.size(); i++) {
  			try {
    			GiftCardChoiceData singleGC = gcsWithUsCountry.get(i);
    
    			String brandType = singleGC.brandType;
    			// check if brand already added and get index
    			int brandIndex = RedeemMainFragment.indexOfBrand(frag.brandChoices, brandType);
    			// The first card of a brand type creates its entry and later cards of that type
    			// join it, so the grid shows one cell per brand type.
    			if (brandIndex == -1) {
    				GiftCardBrandChoiceData newBrand = new GiftCardBrandChoiceData();
    				newBrand.addGiftCard(singleGC);
    				frag.brandChoices.add(newBrand);
    			} else {
    				frag.brandChoices.get(brandIndex).addGiftCard(singleGC);
    			}
  			} catch (Exception e) {}
			}
			// A new adapter is built on each selection instead of notifying the old one.
			frag.gridAdapter = new RedeemGridAdapter((RewardsActivity)frag.getActivity(), frag.brandChoices, new RedeemItemListener(frag));
	    frag.giftCardGrid.setAdapter(frag.gridAdapter);
		}
	}
	
	@Override
  public void onPause() {
		super.onPause();
  }
	
	@Override 
	public void onDestroy()
	{
	  super.onDestroy();
	}
	
	//--------------------------------------
	//  private adapters
	//--------------------------------------
	final class CountryAdapter extends ArrayAdapter {

		/**
		 * Backed by the countries field as it is when the adapter is built.
		 */
		public CountryAdapter() {
			super((RewardsActivity)getActivity(), R.layout.giftcard_redeem_country_spinner, countries);
		}

		private View buildCountryView(int position, ViewGroup parent) {
			// A fresh row is inflated on every call, for both the closed spinner and its
			// drop-down; convertView is not reused.
			View row = ((RewardsActivity)getActivity()).getLayoutInflater().inflate(R.layout.giftcard_redeem_country_spinner, parent, false);
			TextView countryText = (TextView) row.findViewById(R.id.tv_country);
			countryText.setText(countries.get(position).countryTextDisp);
			// Fixed dark grey text in both the closed spinner and its drop-down.
			countryText.setTextColor(Color.rgb(40, 40, 40));
			return row;
		}

		@Override
		public final View getDropDownView(int position, View cnvtView,	ViewGroup prnt) {
			return buildCountryView(position, prnt);
		}
		
		@Override
		public final View getView(int pos, View cnvtView, ViewGroup prnt) {
			return buildCountryView(pos, prnt);
		}
	}

	/**
	 * The balance bar opens the earning history.
	 */
	private static class BalanceClickListener implements View.OnClickListener {
		private final RewardsActivity activity;

		BalanceClickListener(RewardsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ContainerActivity.startFrag(ContainerActivity.FragType.EARNING_HISTORY, activity);
		}
	}

	private static class CountrySelectListener implements AdapterView.OnItemSelectedListener {
		private final RedeemMainFragment frag;
		private final ArrayList<GiftCardCountrySelectData> countries;
		private final List<GiftCardChoiceData> giftCards;

		CountrySelectListener(RedeemMainFragment frag, ArrayList<GiftCardCountrySelectData> countries, List<GiftCardChoiceData> giftCards) {
			this.frag = frag;
			this.countries = countries;
			this.giftCards = giftCards;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the countries list captured when populateCountrySpinner ran.
			filterGiftCardsByCountry(frag, countries.get(position), giftCards);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * The catalog is kept, and the spinner opens on the saved country, else the server's default.
	 */
	private static class GiftCardFetchCallback implements GiftCardCatalogRequest.IGiftCardResponseMain {
		private final RedeemMainFragment frag;

		GiftCardFetchCallback(RedeemMainFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onStartService() {
			ViewUtil.safeShowProgress(getProgressDialog(frag));
		}

		@Override
		public void onSuccess(GiftCardCatalogRequest.ResponseInfo responseInfo) {
			// A detached fragment has no activity; the reply is then dropped and the fetch time
			// stays unchanged, so the next resume fetches again.
			if (getRewardsActivity(frag) == null) {
				return;
			}
			// Stamped before the lists are stored, starting a new five-minute window.
			setLastFetchTime(System.currentTimeMillis());
			setGiftCards(frag, responseInfo.gcChoiceList);
			setCountries(frag, responseInfo.gcCountrySelectorList);
			String countryName = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.GIFCARD_COUNTRYSPINNER_VAL,
					responseInfo.gcDefaultCountrySelect, getRewardsActivity(frag));
			updateCountrySpinner(frag, countryName, responseInfo.gcChoiceList, getCountries(frag));
		}

		@Override
		public void onError(ServiceUtil.ErrorObject errorObject) {
			ServiceUtil.handleError(errorObject, getRewardsActivity(frag));
		}

		@Override
		public void onFinally() {
			ViewUtil.safeHideProgress(getProgressDialog(frag));
		}
	}

	private static class GridItemClickListener implements View.OnClickListener {
		private final RedeemGridAdapter adapter;
		private final int index;

		GridItemClickListener(RedeemGridAdapter adapter, int index) {
			this.adapter = adapter;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time from the adapter this click listener was built
			// with.
			RedeemGridAdapter.getListener(adapter).onClick(index);
		}
	}

	/**
	 * A brand opens its denominations.
	 */
	private static class RedeemItemListener implements RedeemGridAdapter.IRedeemAdapterResponse {
		private final RedeemMainFragment frag;

		RedeemItemListener(RedeemMainFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(int index) {
			// The index is a grid position, valid because the adapter and brandChoices share one
			// list.
			GiftCardBrandChoiceData brand = (GiftCardBrandChoiceData) getBrandChoices(frag).get(index);
			RewardsContainerActivity.startRedeemDetail(brand.getGiftCardList(), getRewardsActivity(frag));
		}
	}
}
