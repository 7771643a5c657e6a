package com.brinovel.libbase.info;

/**
 * Told by NetworkConnectChangedReceiver which kind of network is in use after a connectivity change.
 */
public interface NetworkStatusChangeImpl {
    void onNetworkStatusDisable();

    void onNetworkStatusWiFi();

    void onNetworkStatusMOBILE();
}
