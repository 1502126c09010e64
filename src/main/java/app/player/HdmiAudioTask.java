/*
 * Carries the plug state. run first recomputes the activity's AudioSupport, then sends an
 * "hdmiAudioPlug" activity event whose JSON is {"plugged":true} or {"plugged":false}. By then the
 * capabilities the page reads already match the new output.
 */
package app.player;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * HDMI audio was plugged in or out (HdmiAudioReceiver): the sink's encodings are read again, so
 * Dolby Atmos support and the E-AC3 JOC track choice follow the new sink, and the page is told.
 */
public final class HdmiAudioTask implements Runnable {
    public final FullscreenActivity activity;
    public final boolean pluggedIn;

    public HdmiAudioTask(FullscreenActivity activity, boolean pluggedIn) {
        this.activity = activity;
        this.pluggedIn = pluggedIn;
    }

    @Override
    public final void run() {
        this.activity.audioSupport.update(this.activity);
        this.activity.sendEvent("activity", "hdmiAudioPlug", "{\"plugged\":" + this.pluggedIn + "}");
    }
}
