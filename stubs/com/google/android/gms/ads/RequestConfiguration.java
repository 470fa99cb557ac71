// Stand-in for Google Mobile Ads' RequestConfiguration.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_T = "T";

    /**
     * Its setters keep nothing here, unlike the library's.
     */
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
