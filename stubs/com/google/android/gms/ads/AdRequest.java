// Stand-in for the ad service's request; b(String) names a test device.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder b(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
