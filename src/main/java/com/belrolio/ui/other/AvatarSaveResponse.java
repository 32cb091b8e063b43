/*
 * Handles the avatar URL the user confirmed. It shows that URL in the ImageView at once as a
 * preview, then sends it with a PhotoUrlRequest, and AvatarUploadResponse handles the outcome. It
 * keeps the pre-change URL so the error path can put the old picture back.
 */
package com.belrolio.ui.other;

import com.belrolio.R;
import com.belrolio.http_request.PhotoUrlRequest;
import com.belrolio.util.ImageUtil;
import com.belrolio.utils_dialog.ChangeAvatarDialogUtil;

public class AvatarSaveResponse implements ChangeAvatarDialogUtil.IResponse {
    public final AvatarClickListener clickListener;
    public final String photoUrl;

    public AvatarSaveResponse(final AvatarClickListener pClickListener, final String pPhotoUrl) {
        clickListener = pClickListener;
        photoUrl = pPhotoUrl;
    }






    @Override
    public void onSave(final String pFinalUrl) {
        //force null
        clickListener.imageView.setBackground(null);

        //temp insta-feedback (show preview first, then let event handle actual value changes)
        ImageUtil.displayImage1(pFinalUrl, clickListener.imageView, R.drawable.img_profile_default, clickListener.context);

        // GlobalVar.sPhotoUrl is not changed here; only a successful upload updates it.
        PhotoUrlRequest photoUrlService = new PhotoUrlRequest();
        photoUrlService.changePhotoUrl(pFinalUrl, clickListener.context, new AvatarUploadResponse(this));

    }
}
