/*
 * Handles the precheck request started from the karma-time popup. onStartService shows a loader,
 * onFinally hides it, and onError shows an error dialog for the parsed error. On success, the type
 * that determineType derives from the offer's package name picks the target: NON_APP and
 * OFFER_ON_DEVICE_NO open the tracking link returned in the response, while OFFER_ON_DEVICE_YES
 * launches the returned package.
 */
package com.belrolio.ui.home;

import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class PrecheckResponse implements PrecheckInProgressClickRequest.IRequestResponse
{
  public final OfferClickResponse offerClickResponse;

  public PrecheckResponse(OfferClickResponse offerClickResponse)
  {
    this.offerClickResponse = offerClickResponse;
  }

  @Override
  public void onSuccess(PrecheckInProgressClickRequest.ResponseInfo response)
  {
    InProgOfferUtil.InprogOfferType type = InProgOfferUtil.determineType(this.offerClickResponse.clickListener.offerData.packageName, this.offerClickResponse.clickListener.context);
    if((type == InProgOfferUtil.InprogOfferType.NON_APP) || (type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO))
    {
      // A null tracking link opens nothing. Any other type from determineType is also left without
      // action.
      if(response.trackingLink != null)
      {
        LibUtil.gotoLinkUrl(response.trackingLink, this.offerClickResponse.clickListener.context);
      }
    }
    else if(type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES)
    {
      LibUtil.gotoApplication(response.packageName, this.offerClickResponse.clickListener.context);
    }
  }

  @Override
  public void onError(ErrorParseUtil.ErrorObject error)
  {
    ErrorDialogUtil.showErrorDialog2(error, this.offerClickResponse.clickListener.context);
  }

  @Override
  public void onFinally()
  {
    LoaderDialogUtil.hideLoader();
  }

  @Override
  public void onStartService()
  {
    LoaderDialogUtil.showLoader(this.offerClickResponse.clickListener.context);
  }
}
