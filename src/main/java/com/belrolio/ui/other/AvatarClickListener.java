/*
 * Opens the avatar picker when the profile picture is tapped. It starts the chain in which
 * AvatarSaveResponse previews and uploads the chosen picture and AvatarUploadResponse keeps or
 * reverts it. Both later steps reach the ImageView and Context through this listener.
 */
package com.belrolio.ui.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belrolio.localcache.GlobalVar;
import com.belrolio.utils_dialog.ChangeAvatarDialogUtil;

public class AvatarClickListener implements View.OnClickListener {
    public final Context context;
    public final ImageView imageView;
    public final ProfileActivity profileActivity;

    public AvatarClickListener(final ProfileActivity activity, final Context pContext, final ImageView pImageView) {
        profileActivity = activity;
        context = pContext;
        imageView = pImageView;
    }

    @Override
    public void onClick(final View view) {
        // This is the picture shown before any change; AvatarSaveResponse carries it so that a
        // failed upload can restore it.
        String photoUrl = GlobalVar.sPhotoUrl;
        // The choice list is ProfileActivity's field, which stays null until a profile fetch has
        // succeeded.
        ChangeAvatarDialogUtil.showChangeAvatar(photoUrl, ProfileActivity.getPhotoUrlChoices(profileActivity), context, new AvatarSaveResponse(this, photoUrl));

    }
}
