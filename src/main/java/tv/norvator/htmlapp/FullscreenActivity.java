/*
 * Hosts the portal's web page full screen over two players and connects them both ways. The page
 * drives the players and the app through the JavaScript bridge, while the activity pushes key
 * presses, player events and activity events back into the page by evaluating script. onCreate
 * builds everything in order: the layout, the WebView and its asset routing, the two players, the
 * bridge, and the HDMI-audio and network listeners; it loads the start page last. Later work is
 * posted to the main-thread handler as FullscreenTask runnables chosen by an int code, and
 * onDestroy drops those pending tasks and releases what onCreate registered.
 */
package tv.norvator.htmlapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.tv.TvView;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bumptech.glide.request.FutureTarget;

import java.util.Collections;

import org.json.JSONObject;

import app.norvator.tv.norvator.core.settings.AppConfig;
import app.player.AssetLoader;
import app.player.AssetReader;
import app.player.AssetWebViewClient;
import app.player.AssetsHandler;
import app.player.AudioSupport;
import app.player.CallbackSetter;
import app.player.ExitDialogListener;
import app.player.FullscreenChromeClient;
import app.player.FullscreenTask;
import app.player.HdmiAudioReceiver;
import app.player.JsBridge;
import app.player.NetworkStateCallback;
import app.player.PathRoute;
import app.player.PlayerImpl;
import app.player.PortalHost;
import app.player.PosterLoader;
import app.player.ReceiverFactory;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import nl.wellaria.tnd.R;
import nl.wellaria.tnd.databinding.ActivityFullscreenBinding;

import player.BandwidthListener;
import player.PlayerSetup;

/**
 * The TV portal: a WebView showing the portal's page (the portalUrl setting) over the main and
 * picture-in-picture players. The page's script calls JsBridge (as "PortalJSBridge") and gets the
 * app's events through the callback it sets (setCallback); keys go to it through setKeyCallback
 * and setKeyUpCallback once set.
 */
public class FullscreenActivity extends Activity implements PortalHost, BandwidthListener {
    /** The name the portal's script calls the bridge by. */
    public static final String JS_INTERFACE = "PortalJSBridge";
    /** The host by which the page reaches the APK's assets (AssetWebViewClient), under /assets/. */
    public static final String ASSETS_AUTHORITY = "appassets.androidplatform.net";
    private static final String TAG = "PortalPage";

    /**
     * Runnables posted here run on the UI thread, where the WebView and the views must be used,
     * whichever thread posts them. onDestroy clears everything still pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AudioSupport audioSupport = new AudioSupport();
    public ActivityFullscreenBinding binding;
    public WebView webView;
    public AssetLoader assetLoader;
    public FutureTarget<Drawable> posterTarget;
    public PlayerImpl playerHandler;
    public PlayerImpl playerPiPHandler;
    public JsBridge jsBridge;
    /**
     * True only between onStart and onStop. The players carry their own copies of this flag, which
     * are set and cleared together with it.
     */
    public boolean started;
    /** The page's functions for the app's events, key presses and key releases. */
    public String eventCallback;
    public String keyCallback;
    public String keyUpCallback;
    /** The latest bandwidth estimate of the players' meter, in bits per second. */
    public long bitrateEstimate;

    /**
     * The main-thread coroutine scope handed to the bridge. Cancelling it in onDestroy ends any
     * coroutine the bridge started in it.
     */
    private CoroutineScope scope;
    private HdmiAudioReceiver hdmiAudioReceiver;
    private NetworkStateCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFullscreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This one audioSupport instance is passed to both players below and is what
        // isDolbyAtmosSupported reads.
        audioSupport.update(this);
        scope = CoroutineScopeKt.MainScope();

        webView = binding.webView;
        // There is a single route: requests to ASSETS_AUTHORITY under /assets/ go to
        // AssetsHandler, which reads through an AssetReader over this activity.
        assetLoader = new AssetLoader(Collections.singletonList(
                new PathRoute(false, ASSETS_AUTHORITY, "/assets/", new AssetsHandler(new AssetReader(this)))));
        WebSettings settings = webView.getSettings();
        // The page is driven by script, so it needs JavaScript and DOM storage. Media must also be
        // able to start without a user gesture, because the page's script starts playback.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The background is transparent so the players laid out beneath the WebView show wherever
        // the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new AssetWebViewClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));

        PlayerSetup setup = new PlayerSetup(this, handler, this);
        // The names "player" and "playerPiP" become the categories of each player's events. The TV
        // view is null on devices without live TV.
        playerHandler = new PlayerImpl(this, "player", binding.playerContainer, binding.playerView, tvView(binding.tvView), setup, audioSupport);
        playerPiPHandler = new PlayerImpl(this, "playerPiP", binding.pipContainer, binding.pipPlayerView, tvView(binding.pipTvView), setup, audioSupport);
        playerPiPHandler.displayMode = 1;
        jsBridge = new JsBridge(this, this, playerHandler, playerPiPHandler, scope);
        // The bridge is registered before loadUrl at the end of onCreate, so it exists under
        // JS_INTERFACE when the page's script first runs.
        webView.addJavascriptInterface(jsBridge, JS_INTERFACE);

        // ReceiverFactory with code 0 yields the HDMI audio receiver and with code 1 the network
        // callback. Each result is cast to the type its code gives, so swapping the codes makes
        // the casts fail.
        hdmiAudioReceiver = (HdmiAudioReceiver) new ReceiverFactory(this, 0).invoke();
        IntentFilter hdmi = new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        // The overload with the exported flag exists from API 33 (TIRAMISU); older releases only
        // have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hdmiAudioReceiver, hdmi, RECEIVER_EXPORTED);
        } else {
            registerReceiver(hdmiAudioReceiver, hdmi);
        }
        networkCallback = (NetworkStateCallback) new ReceiverFactory(this, 1).invoke();
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);

        goToIdx();
    }

    /** A player uses the box's TV input view only where the device has live TV inputs. */
    private TvView tvView(TvView view) {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_TV) ? view : null;
    }

    /** Loads the portal's start page. */
    public void goToIdx() {
        // The portal URL is read through a new AppConfig on every call.
        webView.loadUrl(new AppConfig(getApplication()).getPortalUrl());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity and both players are flagged together; onStop clears all three.
        started = true;
        playerHandler.started = true;
        playerPiPHandler.started = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The task is posted rather than run, so task 5 runs only after the lifecycle step now in
        // progress has finished.
        handler.post(new FullscreenTask(this, 5));
    }

    @Override
    protected void onStop() {
        // The flags are cleared before task 4 is posted, so that task finds the activity and the
        // players already stopped.
        started = false;
        playerHandler.started = false;
        playerPiPHandler.started = false;
        handler.post(new FullscreenTask(this, 4));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending tasks are dropped first, so none posted by onStop or the bridge can run against
        // the players and WebView released below. Each receiver and callback that onCreate
        // registered is unregistered here.
        handler.removeCallbacksAndMessages(null);
        playerHandler.releasePlayer();
        playerPiPHandler.releasePlayer();
        unregisterReceiver(hdmiAudioReceiver);
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        CoroutineScopeKt.cancel(scope, null);
        webView.destroy();
        super.onDestroy();
    }

    /** Both players were released as the activity stopped: the page plays again when it is back. */
    public void onPlayersReleased() {
        // Both events go through sendEvent, so they are dropped if the page has not yet set its
        // callback.
        sendPlayerEvent(playerHandler.playerName, "released", null);
        sendPlayerEvent(playerPiPHandler.playerName, "released", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: an app opened with openAppInApp, 2: the store opened with openStore
        if (requestCode == 1 || requestCode == 2) {
            // The request code is also the task code, so results for 1 and 2 become FullscreenTask
            // 1 and 2. Any other request code is ignored.
            handler.post(new FullscreenTask(this, requestCode));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the page sets keyCallback, keys take the normal path. Once it is set, every key is
        // consumed and sent as keyCallback(keyCode); for example, with a callback of onKey, key
        // code 21 runs onKey(21).
        if (keyCallback == null) return super.onKeyDown(keyCode, event);
        send(keyCallback + "(" + keyCode + ")");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases use their own callback, so the page can take presses without releases or
        // the other way round.
        if (keyUpCallback == null) return super.onKeyUp(keyCode, event);
        send(keyUpCallback + "(" + keyCode + ")");
        return true;
    }

    /** Without the page's key callback, back asks whether to leave the app. */
    @Override
    public void onBackPressed() {
        // Leave runs ExitDialogListener for this activity. Stay has a null listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.portal_exit)
                .setPositiveButton(R.string.portal_exit_leave, new ExitDialogListener(this))
                .setNegativeButton(R.string.portal_exit_stay, null)
                .show();
    }

    public void setCallback(String callback) {
        // The code given to CallbackSetter (0, 1 or 2) is all that separates the three setters.
        // Each runs at once on the caller's thread, unlike the posted tasks below.
        new CallbackSetter(this, callback, 0).run();
    }

    public void setKeyCallback(String callback) {
        new CallbackSetter(this, callback, 1).run();
    }

    public void setKeyUpCallback(String callback) {
        new CallbackSetter(this, callback, 2).run();
    }

    /** Expert mode plays in the small window over the page, with backgroundUrl's poster behind; off, the main player plays alone. */
    public void setExpertMode(Boolean enabled, String backgroundUrl) {
        handler.post(new PosterLoader(this, enabled, backgroundUrl));
    }

    public void clearBrowserCache() {
        // Posted as task 3 so it runs on the main thread, whichever thread calls it.
        handler.post(new FullscreenTask(this, 3));
    }

    public void reportState() {
        // Posted as task 0.
        handler.post(new FullscreenTask(this, 0));
    }

    /** front becomes the player in front (in the layout state stateId), back the small one. */
    public void swapPlayers(PlayerImpl front, PlayerImpl back, int stateId) {
        // The layout moves first, then each player's pip mode is set, then the page hears "focus"
        // with active true for the front player and false for the back one.
        binding.motionLayout.transitionToState(stateId);
        front.setPipMode(false);
        back.setPipMode(true);
        sendPlayerEvent(front.playerName, "focus", "{\"active\":true}");
        sendPlayerEvent(back.playerName, "focus", "{\"active\":false}");
    }

    public boolean isDolbyAtmosSupported() {
        return audioSupport.isEac3JocSupported;
    }

    public void onCASInfo(String info) {
        // The info is inserted as the raw JSON payload, so it must already be valid JSON text.
        sendEvent("activity", "casInfo", info);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        // Only the latest estimate is kept; the elapsed time and byte count are discarded.
        this.bitrateEstimate = bitrateEstimate;
    }

    /** Calls the page's event callback with (category, name, payload); nothing is sent before the page has set it. */
    public void sendEvent(String category, String name, String json) {
        if (eventCallback == null) return;
        // The category and name are quoted as JSON strings, while the payload goes in as is. For
        // example, with a callback of cb, sendEvent("player", "focus", "{\"active\":true}") runs
        // cb("player","focus",{"active":true}). A null payload becomes the literal null.
        send(eventCallback + "(" + JSONObject.quote(category) + "," + JSONObject.quote(name) + "," + (json == null ? "null" : json) + ")");
    }

    /** A player's event: its category is the player's name ("player" or "playerPiP"). */
    public void sendPlayerEvent(String playerName, String name, String json) {
        sendEvent(playerName, name, json);
    }

    private void send(String script) {
        // Every script is logged at info level under the PortalPage tag before it runs. No result
        // callback is given, so any value the page returns is dropped.
        Log.i(TAG, script);
        webView.evaluateJavascript(script, null);
    }
}
