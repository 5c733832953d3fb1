package com.admatrix.channel.admob;

import java.util.List;

/** Stand-in for the AdMatrix SDK's AdMob native ad options. */
public class AdMobNativeOptions {

    private final List<String> deviceList;
    private final String adUnitId;
    private final boolean enabled;

    private AdMobNativeOptions(Builder builder) {
        this.deviceList = builder.deviceList;
        this.adUnitId = builder.adUnitId;
        this.enabled = builder.enabled;
    }

    public static class Builder {
        private List<String> deviceList;
        private String adUnitId;
        private boolean enabled;

        public Builder setDeviceList(List<String> deviceList) {
            this.deviceList = deviceList;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AdMobNativeOptions build() {
            return new AdMobNativeOptions(this);
        }
    }
}
