package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter's tweet composer: not the real SDK. The picture goes to the system's share
 * (ACTION_SEND).
 */
public class TweetComposer extends Kit {

    public static class Builder {
        private final Context context;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            context.startActivity(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        }
    }
}
