// Stands in for the treebo internet-availability checker (com.treebo.internetavailabilitychecker.InternetConnectivityListener).
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
