/*
 * Opens the gift card country picker when the country row is tapped, with the country saved in
 * shared preferences preselected. The listener keeps the fragment, activity, country list, label
 * and full choice list it was built with. It hands itself to a CountrySelectResponseListener,
 * which later sets the label text and asks the fragment to refilter the catalog for the picked
 * country.
 */
package com.belrolio.ui.reward;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.GiftCardCountrySelectData;
import com.belrolio.utils_dialog.GiftCardCountrySelectDialogUtil;

import java.util.ArrayList;
import java.util.List;

//opens the country select dialog
public class CountrySelectClickListener implements View.OnClickListener {
    public final TextView                           countryView;
    public final List<GiftCardChoiceData>           choiceList;
    public final Activity                   activity;
    public final ArrayList<GiftCardCountrySelectData> countryList;
    public final GiftCardCatalogFragment            fragment;

    public CountrySelectClickListener(
            GiftCardCatalogFragment fragment,
            Activity activity,
            ArrayList<GiftCardCountrySelectData> countryList,
            TextView countryView,
            List<GiftCardChoiceData> choiceList) {
        this.fragment = fragment;
        this.activity = activity;
        this.countryList = countryList;
        this.countryView = countryView;
        this.choiceList = choiceList;
    }

    @Override
    public void onClick(View v) {
        //show country select dialog
        //restore user country if able
        int               savedCountryIndex = GiftCardCatalogFragment.findCountryIndex(LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_ID, null, activity), fragment.countryList);
        GiftCardCountrySelectDialogUtil.IResponse mResponse           = new CountrySelectResponseListener(this);
        GiftCardCountrySelectDialogUtil.showCountrySelect(savedCountryIndex, countryList, activity, mResponse);
    }
}
