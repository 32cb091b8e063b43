package com.belrolio.ui.reward;

import com.belrolio.model.GiftCardCountrySelectData;
import com.belrolio.utils_dialog.GiftCardCountrySelectDialogUtil;

//applies the country picked in the country select dialog
public class CountrySelectResponseListener implements GiftCardCountrySelectDialogUtil.IResponse {
    /**
     * Supplies the label view, the fragment and the choice list captured when the catalog was last
     * rendered.
     */
    public final CountrySelectClickListener mClickListener;

    public CountrySelectResponseListener(CountrySelectClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onClick(GiftCardCountrySelectData selectedCountry) {
        //set the country select button and reload recycle view
        mClickListener.countryView.setText(selectedCountry.selectorTextDisp);
        GiftCardCatalogFragment.applyCountrySelectionFor(mClickListener.fragment, selectedCountry, mClickListener.choiceList);
    }
}
