/*
 * Shows a blocking screen while the device has no network, and closes itself once a connection is
 * found. It closes in one of two ways. A connectivity receiver, registered only between onResume
 * and onPause, finishes the activity when its listener reports a network. The retry button asks
 * the connection controller to retry and then checks the active network itself. Back presses are
 * ignored.
 */
package app.norvator.tv.norvator.no_connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.tracking.screen.TrackedScreen;
import app.norvator.tv.norvator.common.network.ConnectionMonitor;

import java.util.Map;

import nl.wellaria.tnd.R;

public class NoConnectionActivity extends AppCompatActivity implements TrackedScreen {

    public static void start(Context context) {
        Intent intent = new Intent(context, NoConnectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // An activity caller gets a result under request code 1234 when this screen finishes.
        // Other contexts, such as the application, need FLAG_ACTIVITY_NEW_TASK to start an
        // activity, and it is OR-ed in so the no-animation flag is kept.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1234);
        } else {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only connectivity changes matter here; other network events are ignored.
     */
    private final ConnectionMonitor mNetworkReceiver = new ConnectionMonitor(new ConnectionMonitor.ConnectionListener() {
        @Override
        public void onNetworkEvent(ConnectionMonitor.ConnectionEvent evt) {
        }

        @Override
        public void onConnectivityChanged(boolean hasNetwork) {
            if (hasNetwork) {
                finish();
            }
        }
    });

    private void finishIfConnected() {
        // The retry is requested even when no connection is found, and in that case the screen
        // stays open.
        ExApplication.getDataProvider().getConnectionController().retry();
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default network, so it counts as disconnected.
        boolean hasConnection = activeNetwork != null && activeNetwork.isConnected();
        if(hasConnection)
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_connection_layout_activity);
        Button retryButton = findViewById(R.id.no_connection_retry_button);
        retryButton.setOnClickListener(view -> finishIfConnected());
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked until the connection returns.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume; unregistering a receiver
        // that is not registered throws, so the two must stay balanced.
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public Map<String, String> getTrackingParams() {
        // There are no extra tracking parameters, and callers get null rather than an empty map.
        return null;
    }

    @Override
    public String getPageName() {
        return "noconnection_page";
    }

}
