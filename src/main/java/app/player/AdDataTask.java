/*
 * run forwards the stored JSON string unchanged to the owner's activity as the "ad" event, under
 * the owner's playerName, so the page sees it as that player's event.
 */
package app.player;

import java.util.ArrayList;

/**
 * Delivers the stream's ad schedule (AdDataJsonListener's onAdData JSON) to the page as the
 * player's "ad" event, on the UI thread.
 */
public final class AdDataTask implements Runnable {
    public final ArrayList adData;
    public final PlayerImpl owner;
    public final String json;

    public AdDataTask(ArrayList adData, PlayerImpl owner, String json) {
        this.adData = adData;
        this.owner = owner;
        this.json = json;
    }

    @Override
    public final void run() {
        this.owner.activity.sendPlayerEvent(this.owner.playerName, "ad", this.json);
    }
}
