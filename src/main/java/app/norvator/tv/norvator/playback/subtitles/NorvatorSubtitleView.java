/*
 * Overlays subtitle text on the player and schedules it from the playback clock. While the view is
 * attached, a ticker runs every 500 ms on a handler created at attach time. It asks the timer for
 * the current time and looks up the cue at that time. A new cue is queued, and a delayed runnable
 * shows it at its start time; showing it schedules a clear after the cue's duration. The timer and
 * the subtitles come from setters; until both are set, ticks only reschedule themselves.
 */
package app.norvator.tv.norvator.playback.subtitles;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import nl.wellaria.tnd.R;

@SuppressWarnings("WeakerAccess")
public class NorvatorSubtitleView extends FrameLayout {

    private final static String TAG = "SubtitleView";

    private TextView mTextView;
    private Handler mHandler;
    private PlaybackTimer mTimer;
    private PlayerSubtitles mPlayerSubtitles;

    /**
     * These runnables are held in fields so that removeCallbacks can cancel the exact instances
     * that were posted.
     */
    private final Runnable mUpdater = () -> showNextLine();
    private final Runnable mCleaner = () -> clearText();

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if(mTimer != null)
                showLineAt(mTimer.getCurrentTime());
            // The ticker reposts itself until onDetachedFromWindow removes it; only attach posts
            // it, so mHandler is set whenever it runs.
            mHandler.postDelayed(this, 500);
        }
    };

    public interface PlaybackTimer {
        long getCurrentTime();
    }

    /**
     * First-in, first-out list of cues waiting to be shown; each mUpdater run takes one, matching
     * the one post made per queued cue.
     */
    private final LinkedList<PlayerSubtitles.SubtitleCue> mLines = new LinkedList<>();
    private PlayerSubtitles.SubtitleCue mLastLine;

    public NorvatorSubtitleView(Context context) {
        this(context, null);
    }

    public NorvatorSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.subtitle_text, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(mTextView, layoutParams);
    }

    public PlayerSubtitles getPlayerSubtitles() {
        return mPlayerSubtitles;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler = new Handler();
        mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables are removed before the handler is dropped, so none of them runs after
        // detach.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);
        mHandler = null;
    }

    public void setPlayerSubtitles(PlayerSubtitles playerSubtitles) {
        mPlayerSubtitles = playerSubtitles;
    }

    public final void setTimerCallback(PlaybackTimer timer) {
        mTimer = timer;
    }

    private void showNextLine() {
        PlayerSubtitles.SubtitleCue line = mLines.poll();
        if(line != null) {
            mTextView.setText(line.text);
            mHandler.removeCallbacks(mCleaner);
            // The clear delay is the cue's duration; for example, a cue from 10000 to 12500 ms
            // clears 2500 ms after it appears. Removing the pending clear first stops an older
            // cue's timer from wiping this text early.
            mHandler.postDelayed(mCleaner, line.endTime - line.startTime);
        }
    }

    private void showLineAt(long time) {
        if(mPlayerSubtitles == null)
            return;

        PlayerSubtitles.SubtitleCue line = mPlayerSubtitles.getCueAt(time);
        if(line != null) {
            // Identity check against the last cue queued, shown or not, keeps the 500 ms ticks from
            // queuing the same cue repeatedly.
            if(mLastLine != line) {
                mLastLine = line;
                mLines.add(line);
                if(line != null)
                {
                    // The cue found may already have started, so the delay can be negative. For
                    // example, a start of 10000 at time 10200 gives -200, and the handler then
                    // runs the update without waiting.
                    long showInMS = line.startTime - time;
                    mHandler.postDelayed(mUpdater, showInMS);
                }
            }
        }
    }

    private void clearText() {
        mTextView.setText("");
    }
}
