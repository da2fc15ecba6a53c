// Stands in for the treebo internet-availability checker (com.treebo.internetavailabilitychecker.InternetAvailabilityChecker):
// while it has listeners it watches the connectivity broadcast and tells them whether the active network is connected;
// a listener added makes it check again and tell them all the current state once, as from the sticky broadcast.
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InternetAvailabilityChecker {
    private static InternetAvailabilityChecker instance;

    private final Context context;
    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = this::notifyListeners;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyListeners();
        }
    };

    private InternetAvailabilityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        // A process has one application; a test host that starts a new one gets a checker bound to it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InternetAvailabilityChecker(context);
        }
    }

    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init(Context) first");
        }
        return instance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void removeInternetConnectivityChangeListener(InternetConnectivityListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            handler.removeCallbacksAndMessages(null);
            context.unregisterReceiver(receiver);
        }
    }

    private void notifyListeners() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        for (InternetConnectivityListener listener : new ArrayList<>(listeners)) {
            listener.onInternetConnectivityChanged(isConnected);
        }
    }
}
