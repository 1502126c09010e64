package app.player;

import android.util.JsonWriter;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;

public final class PlaybackState {
   public long sampleTimeNs;
   public int positionMs;
   public long livePositionMs;
   public Integer basePositionMs;
   public boolean stalled;
   public int durationMs;
   public boolean playing;
   public int videoBitrate;
   public int audioBitrate;
   public long totalBufferedMs;
   public int droppedFrames;
   public TrackGroupArray audioGroups;
   public TrackGroup audioTrack;
   public TrackGroupArray textGroups;
   public TrackGroup textTrack;
   public List availableTracks;
   public List selectedTracks;

   /**
    * Reads the fields under the lock, then writes the JSON outside it. "aob" and "br" are null
    * unless positive, and "df" is always written. For example, videoBitrate 720 and audioBitrate 3 give
    * br 723.
    */
   public final void writeJson(JsonWriter writer) throws IOException {
      long timestamp;
      int total;
      int dropped;
      synchronized (this) {
         timestamp = this.totalBufferedMs;
         total = this.videoBitrate + this.audioBitrate;
         dropped = this.droppedFrames;
      }

      writer.beginObject();
      writer.name("aob");
      if(timestamp > 0L) {
         writer.value(timestamp);
      } else {
         writer.nullValue();
      }

      writer.name("br");
      if(total > 0) {
         writer.value(total);
      } else {
         writer.nullValue();
      }

      writer.name("df");
      writer.value(dropped);
      writer.endObject();
   }

   /**
    * Holds the lock for the whole reset. The nested synchronized blocks re-enter the same monitor.
    * update sets durationMs to -1, basePositionMs to 0 and stalled to false.
    */
   public final void reset() {
      synchronized(this) {
         this.update(0L, 0, false, -1, 0, Boolean.FALSE);
         this.videoBitrate = 0;
         this.audioBitrate = 0;
         this.totalBufferedMs = 0L;
         this.droppedFrames = 0;
         TrackGroupArray empty = TrackGroupArray.EMPTY;
         Intrinsics.checkNotNullExpressionValue(empty, "EMPTY");

         synchronized (this) {
            this.audioGroups = empty;
            this.audioTrack = null;
         }
         synchronized (this) {
            this.textGroups = empty;
            this.textTrack = null;
         }
         EmptyList none = EmptyList.INSTANCE;
         synchronized (this) {
            this.availableTracks = none;
         }
         synchronized (this) {
            this.selectedTracks = none;
         }
      }
   }

   public final synchronized void update(long sampleTimeNs, int positionMs, boolean playing, int durationMs, Integer basePositionMs, Boolean stalled) {
      this.sampleTimeNs = sampleTimeNs;
      this.positionMs = positionMs;
      this.playing = playing;
      this.durationMs = durationMs;
      this.basePositionMs = basePositionMs;
      // A null stalled leaves the previous value unchanged.
      if(stalled != null) {
         this.stalled = ((Boolean)stalled).booleanValue();
      }

   }
}
