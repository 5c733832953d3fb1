package com.admatrix.channel.admob;

import java.util.List;

/** Stand-in for the AdMatrix SDK's AdMob native ad options: the placeholder ads need none of them. */
public class AdMobNativeOptions {

    public static class Builder {
        public Builder setDeviceList(List<String> deviceList) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public AdMobNativeOptions build() {
            return new AdMobNativeOptions();
        }
    }
}
