// Stand-in for the TV portal page's script, which Robolectric's WebView does not run: it calls the
// bridge the app registered on the WebView by name, as the script would ("js getDeviceLanguage",
// "js player0.playUrl <url>": playerN is getPlayerBridge(N)), and collects what the app sends to
// the page (FullscreenActivity logs each script it evaluates under the tag PortalPage).
package standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class PortalScript {
    public static final String BRIDGE = "PortalJSBridge";
    private int seen;

    /** Calls "method args..." on the page's bridge; a method's last argument takes the rest of the line. */
    public Object call(Activity activity, String line) throws Exception {
        String[] parts = line.trim().split(" ", 2);
        Object target = shadowOf(webView(activity.getWindow().getDecorView())).getJavascriptInterface(BRIDGE);
        String name = parts[0];
        if (name.matches("player\\d+\\..+")) {
            target = target.getClass().getMethod("getPlayerBridge", int.class).invoke(target, Integer.parseInt(name.substring(6, name.indexOf('.'))));
            name = name.substring(name.indexOf('.') + 1);
        }
        String rest = parts.length > 1 ? parts[1] : "";
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            String[] args = types.length == 1 && types[0] == String.class ? new String[]{rest}
                    : rest.isEmpty() ? new String[0] : rest.split(" ", types.length);
            if (args.length != types.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) values[i] = value(types[i], args[i]);
            try {
                return method.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        throw new IllegalArgumentException("The bridge has no " + parts[0] + " for: " + rest);
    }

    /** What the app sent to the page since the last call. */
    public List<String> sent() {
        List<String> scripts = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PortalPage");
        for (; seen < logs.size(); seen++) scripts.add(logs.get(seen).msg);
        return scripts;
    }

    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }
}
