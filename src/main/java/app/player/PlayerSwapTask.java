/*
 * Runnable with two jobs chosen by mode. Mode 0 decides whether the activity should swap its main
 * and PiP players, based on this owner's player name, the isPrimary flag and each handler's
 * displayMode. Any other mode moves the owner's subtitle view up or down. Both read the activity's
 * lateinit playerHandler and playerPiPHandler fields, which throw if the activity has not assigned
 * them.
 */
package app.player;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

import nl.wellaria.tnd.R;

import tv.norvator.htmlapp.FullscreenActivity;

public final class PlayerSwapTask
        implements Runnable {
    public final int mode;
    public final PlayerImpl handler;
    public final boolean isPrimary;
    public PlayerSwapTask(PlayerImpl playerImpl, boolean isPrimary, int mode) {
        this.mode = mode;
        this.handler = playerImpl;
        this.isPrimary = isPrimary;
    }

    public final void run() {
        PlayerImpl playerImpl;
        boolean isPrimary;
        int mode;
        block15:
        {
            FrameLayout.LayoutParams layoutParams = null;
            mode = this.mode;
            isPrimary = this.isPrimary;
            playerImpl = this.handler;
            switch (mode) {
                // The bottom margin is set in pixels: 850 when isPrimary is true, otherwise 0.
                // Nothing changes unless the subtitle view exists and its layout params are
                // FrameLayout.LayoutParams.
                default: {
                    Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                    androidx.media3.ui.SubtitleView subtitleView = playerImpl.playerView.getSubtitleView();
                    if (subtitleView != null) {
                        ViewGroup.LayoutParams params = subtitleView.getLayoutParams();
                        if (params instanceof FrameLayout.LayoutParams) {
                            layoutParams = (FrameLayout.LayoutParams) params;
                        }
                        if (layoutParams != null) {
                            layoutParams.bottomMargin = isPrimary ? 850 : 0;
                            subtitleView.setLayoutParams(layoutParams);
                        }
                    }
                    break block15;
                }
                case 0: {
                    Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                    FullscreenActivity activity = playerImpl.activity;
                    String playerName = playerImpl.playerName;
                    Intrinsics.checkNotNullParameter(playerName, "playerName");
                    // Example: the main player posting with isPrimary true matches here. If the
                    // main handler's displayMode is 1, the players are swapped with the main
                    // handler first and player_active as the id.
                    if (isPrimary && Intrinsics.areEqual(playerName, "player") || !isPrimary && Intrinsics.areEqual(playerName, "playerPiP")) {
                        PlayerImpl playerHandler = activity.playerHandler;
                        if (playerHandler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                            throw null;
                        }
                        if (playerHandler.displayMode == 1) {
                            PlayerImpl pipHandler = activity.playerPiPHandler;
                            if (pipHandler == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                                throw null;
                            }
                            activity.swapPlayers(playerHandler, pipHandler, R.id.player_active);
                            // Breaking out of the block skips the second test, so one run makes at
                            // most one swap.
                            break block15;
                        }
                    }
                    // This test matches the mirror cases: PiP with isPrimary true, or main with
                    // isPrimary false. It only swaps when the PiP handler's displayMode is 1,
                    // passing it first with pip_active. A run that matched the first test can
                    // never match this one, because the name checks exclude each other.
                    if (isPrimary && Intrinsics.areEqual(playerName, "playerPiP") || !isPrimary && Intrinsics.areEqual(playerName, "player")) {
                        PlayerImpl pipHandler = activity.playerPiPHandler;
                        if (pipHandler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                            throw null;
                        }
                        if (pipHandler.displayMode == 1) {
                            PlayerImpl playerHandler = activity.playerHandler;
                            if (playerHandler == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                                throw null;
                            }
                            activity.swapPlayers(pipHandler, playerHandler, R.id.pip_active);
                        }
                    }
                }
            }
        }
        return;
    }
}
