// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). There is no Google Play
// services app to connect to: the location stand-ins ask Android directly, so the client only keeps whether
// it is connected.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** Nothing to set up: the APIs work without a connection. */
        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
