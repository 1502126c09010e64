/*
 * Inflates the portal screen's layout and looks up each of its views once, so callers reach them
 * as final fields. The root must be a MotionLayout, because inflate casts it and swapPlayers
 * drives its transitions.
 */
package nl.wellaria.tnd.databinding;

import android.media.tv.TvView;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.media3.ui.PlayerView;

import nl.wellaria.tnd.R;

/**
 * View binding of layout/activity_fullscreen (the portal's screen), as the build tools would make it.
 */
public final class ActivityFullscreenBinding {
    public final MotionLayout motionLayout;
    public final FrameLayout playerContainer;
    public final TvView tvView;
    public final PlayerView playerView;
    public final FrameLayout pipContainer;
    public final TvView pipTvView;
    public final PlayerView pipPlayerView;
    public final WebView webView;

    /**
     * Each view is looked up by id under the root. findViewById returns null for an id that is
     * absent from the layout, so a missing view shows up as a null field rather than an error
     * here.
     */
    private ActivityFullscreenBinding(MotionLayout root) {
        this.motionLayout = root;
        this.playerContainer = root.findViewById(R.id.player_container);
        this.tvView = root.findViewById(R.id.tv_view);
        this.playerView = root.findViewById(R.id.player_view);
        this.pipContainer = root.findViewById(R.id.pip_container);
        this.pipTvView = root.findViewById(R.id.pip_tv_view);
        this.pipPlayerView = root.findViewById(R.id.pip_player_view);
        this.webView = root.findViewById(R.id.web_view);
    }

    public static ActivityFullscreenBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must set the
        // root as its content, as FullscreenActivity does with setContentView.
        return new ActivityFullscreenBinding((MotionLayout) inflater.inflate(R.layout.activity_fullscreen, null, false));
    }

    public MotionLayout getRoot() {
        return motionLayout;
    }
}
