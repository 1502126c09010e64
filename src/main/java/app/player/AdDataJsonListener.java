/*
 * Serializes the ad breaks reported by the ad manager into one JSON object, with event "onAdData"
 * and an "adBlocks" array in which each break carries its own "ads" array. The finished string and
 * the original list are wrapped in an AdDataTask, which is handed to the current player session's
 * activity to run on its UI thread. With no session, the JSON is built and then dropped.
 */
package app.player;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;

public final class AdDataJsonListener implements AdManager.AdDataListener {
    @Override
    public final void onAdData(ArrayList arrayList) throws IOException {
        Intrinsics.checkNotNullParameter(arrayList, "adData");

        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("event").value("onAdData");
        jsonWriter.name("adBlocks");

        jsonWriter.beginArray();
        // The raw list is cast element by element, so any entry that is not an AdBreakData fails
        // with ClassCastException during iteration.
        for (AdBreakData adBreakData : (ArrayList<AdBreakData>) arrayList) {

            jsonWriter.beginObject();
            jsonWriter.name("id").value(adBreakData.getId());
            jsonWriter.name("startPosition").value(adBreakData.getStartPosition());
            jsonWriter.name("duration").value(adBreakData.getDuration());

            jsonWriter.name("ads").beginArray();

            Iterable ads = adBreakData.getAds();
            // A break with a null ad list still gets an "ads" key, written as an empty array.
            if (ads != null) {
                for (AdData adData : (Iterable<AdData>) ads) {
                    jsonWriter.beginObject();

                    jsonWriter.name("creativeId").value(adData.getCreativeId());
                    jsonWriter.name("adId").value(adData.getAdId());
                    jsonWriter.name("startPosition").value(adData.getStartPosition());
                    jsonWriter.name("skipPosition").value(adData.getSkipPosition());
                    jsonWriter.name("duration").value(adData.getDuration());
                    jsonWriter.name("index").value(adData.getIndex());

                    jsonWriter.endObject();
                }
            }

            jsonWriter.endArray();

            jsonWriter.endObject();
        }
        jsonWriter.endArray();

        jsonWriter.endObject();
        // close checks that every object and array opened above was closed, and throws IOException
        // for an incomplete document.
        jsonWriter.close();

        String output = stringWriter.toString();
        Intrinsics.checkNotNullExpressionValue(output, "stringWriter.toString()");

        PlayerSession playerSession = SmartLibManager.playerSession;

        if (playerSession != null) {
            // Assumes the session object is a PlayerImpl; any other implementation fails this
            // cast.
            PlayerImpl player = (PlayerImpl) playerSession;
            AdDataTask eventRunnable = new AdDataTask(arrayList, player, output);
            // runOnUiThread runs the task at once when already on the UI thread, and otherwise
            // posts it.
            player.activity.runOnUiThread(eventRunnable);
        }
    }
}
