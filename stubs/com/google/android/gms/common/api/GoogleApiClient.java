// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). There is no Google Play
// services app to connect to: the location stand-ins ask Android directly, so connect and disconnect have
// nothing to do.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** Nothing to set up: the APIs work without a connection. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds even when no API was added, where the real build throws IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
