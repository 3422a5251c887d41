package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's share dialog: not the real SDK. The first photo goes to the
 * Facebook app's share (ACTION_SEND); its result reaches the callback through the
 * CallbackManager.
 */
public class ShareDialog {

    private static final int REQUEST_CODE = 0xface;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(new Sharer.Result());
            else
                callback.onCancel();
        });
    }

    /**
     * Always goes to the Facebook app with only the first photo, unlike the SDK, which can share
     * by web.
     */
    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.facebook.katana");
        if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty())
            intent.putExtra(Intent.EXTRA_STREAM, ((SharePhotoContent) content).getPhotos().get(0).getImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
