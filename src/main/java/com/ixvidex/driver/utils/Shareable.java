package com.ixvidex.driver.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text (and an optional link) through the apps that take ACTION_SEND. Built with
 * {@link Builder}.
 */
public class Shareable {

    /**
     * Channel that lets the user pick the app from the system chooser.
     */
    public static final int SOCIAL_CHANNEL_ANY = 0;

    private final Context mContext;
    private final String mMessage;
    private final String mUrl;
    private final int mSocialChannel;

    private Shareable(Builder builder) {
        mContext = builder.mContext;
        mMessage = builder.mMessage;
        mUrl = builder.mUrl;
        mSocialChannel = builder.mSocialChannel;
    }

    /**
     * Starts the share: the message, then the link on its own line when there is one.
     */
    public void share() {
        String text = mMessage == null ? "" : mMessage;
        if (mUrl != null && !mUrl.isEmpty()) {
            text = text + "\n" + mUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mContext.startActivity(mSocialChannel == SOCIAL_CHANNEL_ANY ? Intent.createChooser(intent, null) : intent);
    }

    public static class Builder {
        private final Context mContext;
        private String mMessage;
        private String mUrl;
        private int mSocialChannel = SOCIAL_CHANNEL_ANY;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder socialChannel(int socialChannel) {
            mSocialChannel = socialChannel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
