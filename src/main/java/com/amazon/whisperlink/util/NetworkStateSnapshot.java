package com.amazon.whisperlink.util;

/**
 * Which networks the device was connected to at one moment.
 */
public class NetworkStateSnapshot {
    private final boolean wifiOrEthernetConnected;
    private final boolean mobileConnected;

    public NetworkStateSnapshot(boolean wifiOrEthernetConnected, boolean mobileConnected) {
        this.wifiOrEthernetConnected = wifiOrEthernetConnected;
        this.mobileConnected = mobileConnected;
    }

    public boolean isWifiOrEthernetConnected() {
        return wifiOrEthernetConnected;
    }

    public boolean isWifiOrEthernetOrMobileConnected() {
        return wifiOrEthernetConnected || mobileConnected;
    }

    /**
     * The inet channel needs a local network; other channels any network.
     */
    public boolean isNetworkConnected(String channel) {
        return "inet".equals(channel) ? isWifiOrEthernetConnected() : isWifiOrEthernetOrMobileConnected();
    }

    public String toString() {
        return "NetworkStateSnapshot(wifiOrEthernet:" + wifiOrEthernetConnected + ", mobile:" + mobileConnected + ")";
    }
}
