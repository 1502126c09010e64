/*
 * Converts ad playback callbacks into flat JSON event strings and hands each one to the current
 * player session's dispatchEvent on the calling thread. Each handler that emits an event builds
 * one object ending with an "event" name, written into a StringWriter that is closed the way
 * Kotlin's use block closes it. The start of an ad, the start and end of a break, and the
 * skippable point each produce an event. The end of an ad only checks its arguments. When no
 * session is active, the built string is discarded.
 */
package app.player;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.io.CloseableKt;

import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;

public final class AdEventJsonListener implements AdManager.AdEventsListener {
    @Override
    public final void onAdBegin(AdData adData, AdBreakData adBreakData) throws IOException {
        Intrinsics.checkNotNullParameter(adData, "adData");
        Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");

        StringWriter stringWriter = new StringWriter();
        // result is read only after the try, and the catch always rethrows, so it is assigned
        // whenever execution reaches the close below.
        String result;
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.beginObject();

            jsonWriter.name("adBreakStartPosition");
            jsonWriter.value(adBreakData.getStartPosition());

            jsonWriter.name("adStartPosition");
            jsonWriter.value(adData.getStartPosition());

            jsonWriter.name("adDuration");
            jsonWriter.value(adData.getDuration());

            jsonWriter.name("adBreakDuration");
            jsonWriter.value(adBreakData.getDuration());

            jsonWriter.name("clickUrl");
            jsonWriter.value(adData.getClickURL());

            jsonWriter.name("sequenceNumber");
            // sequenceNumber is the ad's own index, while totalNumber below is the size of the
            // break's ad list.
            jsonWriter.value(adData.getIndex());

            jsonWriter.name("totalNumber");
            jsonWriter.value(adBreakData.getAds().size());

            jsonWriter.name("event");
            jsonWriter.value("onAdBegin");

            jsonWriter.endObject();

            result = stringWriter.toString();
        } catch (Throwable th) {
            // The catch rethrows the original throwable after closing the writer with it, so a
            // failure during close is attached as suppressed rather than replacing the cause.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(stringWriter, th);
            }
        }
        // The normal path closes the writer with no pending cause.
        CloseableKt.closeFinally(stringWriter, null);
        Intrinsics.checkNotNullExpressionValue(result, "StringWriter().use {\n   \u2026tring()\n                }");

        PlayerSession session = SmartLibManager.playerSession;
        if (session != null) {
            // The event is dispatched on whatever thread delivered the callback, unlike onAdData,
            // which posts its task to the UI thread.
            session.dispatchEvent(result);
        }
    }



    @Override
    public final void onAdBreakBegin(AdBreakData adBreakData) throws IOException {
        Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");

        StringWriter stringWriter = new StringWriter();
        String output;
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);

            jsonWriter.beginObject();
            jsonWriter.name("position");
            jsonWriter.value(adBreakData.getStartPosition());

            jsonWriter.name("duration");
            jsonWriter.value(adBreakData.getDuration());

            jsonWriter.name("totalNumber");
            // totalNumber comes from getAdCount, not from counting the entries written to the
            // "ads" array.
            jsonWriter.value(adBreakData.getAdCount());

            jsonWriter.name("ads").beginArray();
            Iterable ads = adBreakData.getAds();
            // A null ad list still yields an empty "ads" array, so the key is present in every
            // onAdBreakBegin event.
            if (ads != null) {
                for (AdData adData : (Iterable<AdData>) ads) {
                    jsonWriter.beginObject();

                    jsonWriter.name("creativeId").value(adData.getCreativeId());
                    jsonWriter.name("adId").value(adData.getAdId());
                    jsonWriter.name("startPosition").value(adData.getStartPosition());
                    jsonWriter.name("skipPosition").value(adData.getSkipPosition());
                    // Each ad here carries the same fields as in AdDataJsonListener, except
                    // "index".
                    jsonWriter.name("duration").value(adData.getDuration());

                    jsonWriter.endObject();
                }
            }
            jsonWriter.endArray();


            jsonWriter.name("event");
            jsonWriter.value("onAdBreakBegin");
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
        Intrinsics.checkNotNullExpressionValue(output, "StringWriter().use {\n   \u2026tring()\n                }");

        PlayerSession playerSession = SmartLibManager.playerSession;
        if (playerSession != null) {
            playerSession.dispatchEvent(output);
        }
    }



    @Override
    public final void onAdBreakEnd(AdBreakData adBreakData) throws IOException {
        Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");

        StringWriter stringWriter = new StringWriter();
        String output;
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.beginObject();

            jsonWriter.name("event");
            jsonWriter.value("onAdBreakEnd");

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
        Intrinsics.checkNotNullExpressionValue(output, "StringWriter().use {\n   \u2026tring()\n                }");

        PlayerSession playerSession = SmartLibManager.playerSession;
        if (playerSession != null) {
            playerSession.dispatchEvent(output);
        }
    }



    @Override
    public final void onAdEnd(AdData adData, AdBreakData adBreakData) {
        Intrinsics.checkNotNullParameter(adData, "adData");
        Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
    }


    @Override
    public final void onAdSkippable(AdData adData, AdBreakData adBreakData, long skipPositionRelative, long adEndPositionRelative, long adBreakEndPositionRelative) throws IOException {
        Intrinsics.checkNotNullParameter(adData, "adData");
        Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");

        StringWriter stringWriter = new StringWriter();
        String output;
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.beginObject();

            jsonWriter.name("adSkippablePosition");
            jsonWriter.value(skipPositionRelative);

            jsonWriter.name("adEndPosition");
            jsonWriter.value(adEndPositionRelative);

            jsonWriter.name("adBreakEndPosition");
            jsonWriter.value(adBreakEndPositionRelative);

            jsonWriter.name("event");
            jsonWriter.value("onAdSkippable");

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
        Intrinsics.checkNotNullExpressionValue(output, "StringWriter().use {\n   \u2026tring()\n                }");

        PlayerSession playerSession = SmartLibManager.playerSession;
        if (playerSession != null) {
            playerSession.dispatchEvent(output);
        }
    }
}
