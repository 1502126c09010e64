// Stand-in for the device's activity manager where it recreates an activity (Activity.recreate), as
// Robolectric's controller does on the main thread, with the frame on its way drawn first and the new
// window's first frame at once: the host's frames come with the device's clock (AppHost), and the
// controller gives the new window focus without letting the clock move on. Registered in
// robolectric.properties.
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@Implements(Activity.class)
public class DeviceActivityManager extends ShadowActivity {

    @Implementation
    protected void recreate() {
        ActivityController<?> controller = ReflectionHelpers.getField(this, "controller");
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
            boolean paused = ShadowChoreographer.isPaused();
            ShadowChoreographer.setPaused(false);
            try {
                controller.recreate();
            } finally {
                ShadowChoreographer.setPaused(paused);
            }
        });
    }
}
