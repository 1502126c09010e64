// Stand-in for the device's camera, part of the host (stubs/host): Robolectric's camera, which also
// keeps the camera the app opened, so that the host can show it a picture ("qr <text>").
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    static Camera opened;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Resetter
    public static void forget() {
        opened = null;
    }
}
