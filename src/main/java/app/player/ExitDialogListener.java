/*
 * Dialog click handler that closes every activity in the task and then ends the whole process,
 * whichever button was pressed.
 */
package app.player;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
   public final FullscreenActivity activity;

   public ExitDialogListener(FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      FullscreenActivity host = this.activity;
      Intrinsics.checkNotNullParameter(host, "$activity");
      host.finishAffinity();
      // finishAffinity only schedules the activities to finish, and exit ends the process at once.
      // The throw below runs only if exit returns.
      System.exit(0);
      throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
   }
}
