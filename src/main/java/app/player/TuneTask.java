/*
 * Runnable that tunes a TvView to a channel and then sends the input a private command built from
 * the owner's state. It records the tune id on the owner, makes the view visible, and tunes to the
 * channel URI with the given parameters. It then sends the bundle that createFccBundle builds from
 * the tune id and direction.
 */
package app.player;

import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class TuneTask
        implements Runnable {
    public final Uri channelUri;

    public final Bundle tuneParams;
    public final PlayerImpl owner;
    public final TvView tvView;
    public final String inputId;
    public final int tuneId;
    public final int direction;
    public TuneTask(PlayerImpl playerImpl, int tuneId, TvView tvView, String inputId, Uri uri, Bundle bundle, int direction) {
        this.owner = playerImpl;
        this.tuneId = tuneId;
        this.tvView = tvView;
        this.inputId = inputId;
        this.channelUri = uri;
        this.tuneParams = bundle;
        this.direction = direction;
    }

    public final void run() {
        PlayerImpl playerImpl = this.owner;
        Intrinsics.checkNotNullParameter(playerImpl, "this$0");
        TvView tvView = this.tvView;
        Intrinsics.checkNotNullParameter(tvView, "$it");
        String inputId = this.inputId;
        Intrinsics.checkNotNullParameter(inputId, "$inputId");
        Bundle tuneParams = this.tuneParams;
        Intrinsics.checkNotNullParameter(tuneParams, "$tuneParams");
        int direction = this.direction;
        // The id is written to the owner before tuning; TvViewCommandTask mode 0 later sets it
        // back to -1.
        int tuneId = playerImpl.tuneId = this.tuneId;
        tvView.setVisibility(View.VISIBLE);
        tvView.tune(inputId, this.channelUri, tuneParams);
        Bundle bundle = playerImpl.createFccBundle(tuneId, direction);
        // The command name is the input id with ".FCC" appended, so "tuner" becomes "tuner.FCC".
        // It is sent after tune is called.
        tvView.sendAppPrivateCommand(inputId.concat(".FCC"), bundle);
    }
}
