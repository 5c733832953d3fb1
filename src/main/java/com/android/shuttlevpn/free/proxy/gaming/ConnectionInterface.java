/*
 * Lets a connect screen query and drive two kinds of VPN connection, and the host's dialogs,
 * without knowing the host class; MainActivity implements it.
 */
package com.android.shuttlevpn.free.proxy.gaming;

/**
 * What the connect screens (ETFragment, TouchFragment) ask of their host activity.
 */
public interface ConnectionInterface {
    boolean isETConnected();

    void onETConnectBtnClick();

    boolean isTouchConnected();

    void onTouchConnectBtnClick();

    void onRegionReset();

    void showErrorDialog(String title, String contentText);

    void showProgress(String message);

    void dismissProgress();
}
