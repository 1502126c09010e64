package app.player;

import android.util.JsonWriter;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;

public final class PlaybackState {
   public long positionMs;
   public int bitrate;
   public long bufferedMs;
   public Integer volume;
   public boolean muted;
   public int width;
   public boolean paused;
   public int height;
   public int droppedFrames;
   public long timestampMs;
   public int errorCount;
   public TrackGroupArray videoTracks;
   public TrackGroup videoTrack;
   public TrackGroupArray audioTracks;
   public TrackGroup audioTrack;
   public List availableTracks;
   public List selectedTracks;

   /**
    * Reads the fields under the lock, then writes the JSON outside it. "aob" and "br" are null
    * unless positive, and "df" is always written. For example, height 720 and droppedFrames 3 give
    * br 723.
    */
   public final void writeJson(JsonWriter writer) throws IOException {
      long timestamp;
      int total;
      int errors;
      synchronized (this) {
         timestamp = this.timestampMs;
         total = this.height + this.droppedFrames;
         errors = this.errorCount;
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
      writer.value(errors);
      writer.endObject();
   }

   /**
    * Holds the lock for the whole reset. The nested synchronized blocks re-enter the same monitor.
    * update sets width to -1, volume to 0 and muted to false.
    */
   public final void reset() {
      synchronized(this) {
         this.update(0L, 0, false, -1, 0, Boolean.FALSE);
         this.height = 0;
         this.droppedFrames = 0;
         this.timestampMs = 0L;
         this.errorCount = 0;
         TrackGroupArray empty = TrackGroupArray.EMPTY;
         Intrinsics.checkNotNullExpressionValue(empty, "EMPTY");

         synchronized (this) {
            this.videoTracks = empty;
            this.videoTrack = null;
         }
         synchronized (this) {
            this.audioTracks = empty;
            this.audioTrack = null;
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

   public final synchronized void update(long positionMs, int bitrate, boolean paused, int width, Integer volume, Boolean muted) {
      this.positionMs = positionMs;
      this.bitrate = bitrate;
      this.paused = paused;
      this.width = width;
      this.volume = volume;
      // A null muted leaves the previous value unchanged.
      if(muted != null) {
         this.muted = ((Boolean)muted).booleanValue();
      }

   }
}
