// Stand-in for the device's render thread where it runs a view's render-node animation (a circular
// reveal): the animation ends after its delay and duration on the device's clock, and its listeners
// are told. Under the host's native graphics Robolectric hands such an animation to a render thread
// that never draws, so it would never end. Registered on the host (AppHost's @Config).
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = RenderNodeAnimator.class, minSdk = 30, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DeviceRenderThread extends ShadowNativeRenderNodeAnimator {

    @RealObject
    private RenderNodeAnimator animator;

    @Implementation
    protected void doStart() {
        reflector(Animation.class, animator).doStart();
        new Handler(Looper.getMainLooper()).postDelayed(() -> reflector(Animation.class, animator).onFinished(),
                animator.getStartDelay() + animator.getDuration());
    }

    @ForType(RenderNodeAnimator.class)
    interface Animation {
        @Direct
        void doStart();

        void onFinished();
    }
}
