/*
 * Finishes an avatar change from the server's answer. On success, the global photo URL takes the
 * value the server returned. On error, the image is reloaded from the URL captured at click time
 * and an error dialog is shown. The start and finally hooks are empty, so no loader appears during
 * the upload.
 */
package com.belrolio.ui.other;

import android.content.Context;
import android.widget.ImageView;

import com.belrolio.R;
import com.belrolio.http_request.PhotoUrlRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;

public class AvatarUploadResponse implements PhotoUrlRequest.IRequestResponse {
    public final AvatarSaveResponse saveResponse;

    public AvatarUploadResponse(final AvatarSaveResponse pSaveResponse) {
        saveResponse = pSaveResponse;
    }

    @Override
    public void onSuccess(final PhotoUrlRequest.ResponseInfo responseInfo) {
        // The preview already shows the new picture, so only the shared URL is updated; the next
        // renderProfile and the next avatar dialog read this value.
        GlobalVar.sPhotoUrl = responseInfo.photoUrl;

    }

    @Override
    public void onError( ErrorParseUtil.ErrorObject errorObject) {
        //show original image, otherwise image change but not upload
        String photoUrl = saveResponse.photoUrl;
        ImageView imageView = saveResponse.clickListener.imageView;
        Context context = saveResponse.clickListener.context;

        // The default drawable is the fallback image here as well, so a null original URL still
        // leaves a visible picture.
        ImageUtil.displayImage1(photoUrl, imageView, R.drawable.img_profile_default, context);

        ErrorDialogUtil.showErrorDialog2(errorObject, saveResponse.clickListener.context);

    }

    @Override
    public void onFinally() {

    }
    @Override
    public void onStartService() {

    }
}
