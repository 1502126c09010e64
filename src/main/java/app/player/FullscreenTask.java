/*
 * Performs one of nine activity-level actions on a FullscreenActivity, selected by an int code
 * fixed at construction. Most codes send a named event through the activity's sendEvent: code 0
 * sends the "started" flag as a JSON payload, and the others send no payload. Code 3 clears the
 * WebView cache, and code 4 releases both player handlers and then notifies the activity. Code 6
 * collapses picture-in-picture into full-screen playback. Any throwable from a branch propagates
 * out of run unchecked.
 */
package app.player;

import android.util.JsonWriter;
import android.view.View;
import android.webkit.WebView;

import androidx.media3.common.Player;

import java.io.StringWriter;

import kotlin.jvm.internal.Intrinsics;

import nl.wellaria.tnd.R;

import kotlin.io.CloseableKt;

import tv.norvator.htmlapp.FullscreenActivity;

import nl.wellaria.tnd.databinding.ActivityFullscreenBinding;

public final class FullscreenTask implements Runnable {
    public final FullscreenActivity activity;

    /**
     * Codes 0 to 7 pick the matching case; every other value, negative values included, falls to
     * the default branch and reports the network as online.
     */
    public final int action;

    public FullscreenTask(FullscreenActivity fullscreenActivity, int action) {
        this.action = action;
        this.activity = fullscreenActivity;
    }

    @Override
    public final void run() {
        try {
            int action = this.action;
            FullscreenActivity activity = this.activity;
            switch (action) {
                case 0: {
                    // Each branch first asserts that the activity is non-null, so a task built
                    // with null throws here before doing any work.
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    StringWriter stringWriter = new StringWriter();
                    String output;
                    try {
                        JsonWriter jsonWriter = new JsonWriter(stringWriter);
                        jsonWriter.beginObject();
                        jsonWriter.name("started");
                        jsonWriter.value(activity.started);
                        jsonWriter.endObject();
                        output = stringWriter.toString();

                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(stringWriter, th);
                        }
                    }
                    CloseableKt.closeFinally(stringWriter, null);

                    Intrinsics.checkNotNullExpressionValue(output, "StringWriter().use {\n   \u2026.toString()\n            }");

                    // The payload is a one-field object such as {"started":true}, sent on the
                    // "activity" channel as "stateReport".
                    activity.sendEvent("activity", "stateReport", output);
                    return;
                }
                case 1: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Events with nothing to report pass null as the payload argument.
                    activity.sendEvent("activity", "returnFromExternalApp", null);
                    return;
                }
                case 2: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.sendEvent("activity", "openStore", null);
                    return;
                }
                case 3: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    WebView webView = activity.webView;
                    // A null WebView makes this branch a no-op; clearCache(true) also removes
                    // cached files on disk, not only the in-memory cache.
                    if (webView != null) {
                        webView.clearCache(true);
                    }
                    return;
                }
                case 4: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    PlayerImpl playerHandler = activity.playerHandler;
                    if (playerHandler == null) {
                        // An unset field throws UninitializedPropertyAccessException here; the
                        // following throw null is never reached and only ends the branch for the
                        // compiler.
                        Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                        throw null;
                    }
                    // Both handlers are released before onPlayersReleased is called, so the
                    // activity is notified only after the main and PiP players are released.
                    playerHandler.releasePlayer();
                    PlayerImpl pipHandler = activity.playerPiPHandler;
                    if (pipHandler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                        throw null;
                    }
                    pipHandler.releasePlayer();
                    activity.onPlayersReleased();
                    return;
                }
                case 5: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.sendEvent("activity", "relaunch", null);
                    return;
                }
                case 6: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ActivityFullscreenBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The layout animates to the full-player state first; then the PiP player is
                    // hidden, marked idle and its underlying player released.
                    binding.motionLayout.transitionToState(R.id.player_full);
                    PlayerImpl pipHandler = activity.playerPiPHandler;
                    if (pipHandler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                        throw null;
                    }
                    pipHandler.playerContainer.setVisibility(View.GONE);
                    pipHandler.state = Player.STATE_IDLE;
                    Player pipPlayer = pipHandler.player;
                    if (pipPlayer != null) {
                        pipPlayer.release();
                    }
                    PlayerImpl playerHandler = activity.playerHandler;
                    if (playerHandler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                        throw null;
                    }
                    Player mainPlayer = playerHandler.player;
                    if (mainPlayer != null) {
                        // The main player is restored to full volume, 1.0, and the handler's
                        // recorded state is set to ready without consulting the player.
                        mainPlayer.setVolume(1.0f);
                    }
                    playerHandler.state = Player.STATE_READY;
                    return;
                }
                case 7: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.sendEvent("network", "offline", null);
                    return;
                }

                default: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.sendEvent("network", "online", null);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the original throwable itself, unwrapped, so checked exceptions
            // leave run without being declared; the throw keyword here only satisfies the
            // compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the actual throwable is thrown whatever its type.
        throw (T) thrown;
    }
}
