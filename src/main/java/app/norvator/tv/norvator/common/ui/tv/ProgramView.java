/*
 * Draws a progress bar for how far a program has run between its start and end times, and tells a
 * ProgramFinishListener, with the program's locId, when the program has ended. setProgram stores
 * the times and fills the bar; a ProgramTimer then ticks once a second to refresh it. The timer
 * runs only while the view is attached and visible, and it is restarted or stopped from
 * setProgram, the two visibility callbacks and detach. The layout must contain a progressProgram
 * bar, because onFinishInflate looks it up and shows it.
 */
package app.norvator.tv.norvator.common.ui.tv;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener;
import app.norvator.tv.norvator.model.program.Program;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.wellaria.tnd.R;

public class ProgramView extends FrameLayout {

    /**
     * Set by the attach and detach callbacks; it decides whether setProgram and the visibility
     * changes may start a timer.
     */
    private boolean isAttached = false;
    /**
     * While false, visibility changes leave the timer alone.
     */
    private boolean isProgram = false;
    private long startTime;
    private long endTime;
    private ProgressBar progressBar;
    private ProgramTimer timer;
    private ProgramFinishListener programFinishListener;
    private String locId;

    public ProgramView(@NonNull Context context) {
        super(context);
    }

    public ProgramView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // Stopping here keeps the countdown from updating a view that has left the window.
        stopTimer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressProgram);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isProgram) {
            return;
        }
        if (isAttached && visibility == View.VISIBLE) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!isProgram) {
            return;
        }
        if (isAttached && visibility == View.VISIBLE) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    public void setProgram(Program program) {
        if (program != null) {
            isProgram = true;
            startTime = program.getStartTime();
            endTime = program.getEndTime();
            locId = program.getLocId();

            updateProgress();
            if (isAttached) {
                // Stopping first cancels a timer that was still counting toward the previous
                // program's end.
                stopTimer();
                startTimer();
            }
        } else {
            isProgram = false;
            progressBar.setVisibility(View.GONE);
            if (isAttached) {
                stopTimer();
            }
        }
    }

    private void updateProgress() {
        // A start or end time of 0 or less hides the bar and frees its space; outside the running
        // window it is only made invisible.
        if (startTime <= 0 || endTime <= 0) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        long now = System.currentTimeMillis();
        boolean isInProgram = now < endTime && now > startTime;
        if (isInProgram) {
            // Both values are in whole seconds. With a 30-minute program, max is 1800; 12 minutes
            // 30 seconds in, progress is 750.
            int max = (int)((endTime - startTime) / TimeUnit.SECONDS.toMillis(1));
            progressBar.setMax(max);
            int progress = (int) (new Date().getTime() / TimeUnit.SECONDS.toMillis(1) - startTime / TimeUnit.SECONDS.toMillis(1));
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void startTimer() {
        // A program that has no start time or has already ended is reported once, right away, and
        // the listener is cleared so later starts do not report it again; no timer is created.
        if (programFinishListener != null && (startTime == 0 || endTime < System.currentTimeMillis())) {
            programFinishListener.onProgramFinished(locId);
            programFinishListener = null;
            return;
        }
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressProgram);
        }
        int max = progressBar.getMax();
        // The remaining seconds become the countdown length: with max 1800 and progress 750, the
        // timer runs 1050 s, which is 1,050,000 ms.
        int timerTime = (int) ((max - progressBar.getProgress()) * TimeUnit.SECONDS.toMillis(1));
        if (timer != null) {
            // Clearing active first makes the old timer's callbacks return early, along with
            // cancelling it.
            timer.active = false;
            timer.cancel();
        }
        timer = new ProgramTimer(timerTime,
                TimeUnit.SECONDS.toMillis(1),
                this::updateProgress,
                () -> {
                    // The listener is only called if the view is still attached when the countdown
                    // ends.
                    if (programFinishListener != null && isAttached) {
                        programFinishListener.onProgramFinished(locId);
                    }
                });
        timer.start();
    }

    private void stopTimer() {
        if (timer == null) {
            return;
        }
        timer.active = false;
        timer.cancel();
    }

    public void setProgramFinishListener(ProgramFinishListener programFinishListener) {
        this.programFinishListener = programFinishListener;
    }

    private static class ProgramTimer extends CountDownTimer {
        private Runnable onTick;
        private Runnable onFinish;
        /**
         * Each callback checks this flag, so a timer that was stopped or replaced does nothing.
         */
        boolean active = true;

        ProgramTimer(long millisInFuture, long countDownInterval, Runnable onTick, Runnable onFinish) {
            super(millisInFuture, countDownInterval);
            this.onTick = onTick;
            this.onFinish = onFinish;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!active) {
                return;
            }
            onTick.run();
        }

        @Override
        public void onFinish() {
            if (!active) {
                return;
            }
            onFinish.run();
            // Cleared after the finish action so that it runs once.
            active = false;
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
