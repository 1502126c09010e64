// Stand-in for the device that hosts the app: under Robolectric it starts the TV API stand-in
// server, creates the app from its manifest with its content providers, launches the launcher
// activity and prints each screen
// (activity, visible views with ids and texts, open dialog) with a PNG of it, then follows the
// steps of a script file (-Dscript=...): "tap <id or text>" (or the notification of that title, or a
// link of a web page on screen, which the host fetches as the device's web view does),
// "type <id> <text>", "back", "wait <ms>" (time passes, for the app's clock too),
// "details <asset id>" (opens the asset's details as the Cast notification's target does), "home" (the user
// leaves the app), "push key=value ..." (a message from Firebase; "notification.title=..." and
// "notification.body=..." make its notification part), "open <uri>" (a link opened from outside),
// "relaunch" (starts the launcher again; saved data stays), "allow <permission>" (the user allows what
// the app asks), "qr <text>" (the back camera sees a QR code of that text), "menu <id>" (an options-menu item),
// "cast <device name>" (the device picked from the open cast menu), "notification <title>" (taps that notification),
// "turn land" or "turn port" (the user turns the device).
// -Dlaunch=portal starts the TV launcher activity (the portal) instead; "js <method> <args>" calls
// the portal's bridge as the page's script would (PortalScript; ${server} is the stand-in server,
// ${now} the time now in ms), printing what it returns and what the app sends to the page. There the
// device is a TV box (TvInput, TvProvider, ToiBox), and "tvhome" prints the home screen's rows of the app.
package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.norvator.tv.norvator.playback.MediaIdentifier;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Everything runs from the one test, run: it starts the TV API server, calls launch and print,
 * then feeds each script line that is not blank or a # comment to step, which calls perform and
 * then settle, and prints after it. The stack of activity controllers is the state they share:
 * open pushes onto it, settle pops finished activities and hands their results down, and top,
 * perform and print read its head.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceRenderThread.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final PortalScript page = new PortalScript();
    /** Launches the portal (the TV launcher activity) instead of the phone app's launcher activity. */
    private final boolean portal = "portal".equals(System.getProperty("launch"));
    private int screen;
    /** The TV box's tuner, once the portal runs. */
    public TvInput tvInput;
    /** Each web view's page as last loaded: its address and HTML. */
    private final Map<WebView, String[]> pages = new HashMap<>();
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>");

    @Test
    public void run() throws Exception {
        TvApiServer server = new TvApiServer(Integer.getInteger("standin.port", 8480), Paths.get("stubs/server/data")).start();
        try {
            launch();
            print("start");
            String script = System.getProperty("script");
            List<String> steps = script == null ? Collections.emptyList() : Files.readAllLines(Paths.get(script));
            for (String step : steps) {
                if (step.isBlank() || step.startsWith("#")) continue;
                step(step.trim());
                print(step.trim());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the app as the device does: creates the manifest's content providers, launches the
     * launcher activity and waits for the app to settle.
     */
    public void launch() throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        Context app = RuntimeEnvironment.getApplication();
        newProcessLifecycle();
        // as on a device, a frame comes when its time does, so an animation (a countdown) takes its time
        ShadowChoreographer.setPaused(true);
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers == null ? new android.content.pm.ProviderInfo[0] : info.providers) {
            @SuppressWarnings("unchecked")
            Class<android.content.ContentProvider> type = (Class<android.content.ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
        if (portal) {
            // as on a device, an intent no installed app takes fails to start
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            if (tvInput == null) {
                // the TV box: its tuner with the channel database, and its CAS services over TOI
                shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LIVE_TV, true);
                org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(TvProvider.LAUNCHER_CHANNELS,
                        Robolectric.setupContentProvider(TvProvider.class, android.media.tv.TvContract.AUTHORITY));
                tvInput = TvInput.install(app);
                ToiBox.start();
            }
        }
        open(portal
                ? app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName())
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /**
     * A device starts the app in a new process. Robolectric keeps static state from one run to the
     * next, so the process lifecycle's count of started and resumed activities starts again here.
     */
    private static void newProcessLifecycle() throws ReflectiveOperationException {
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        for (String[] field : new String[][]{{"mStartedCounter", "0"}, {"mResumedCounter", "0"}, {"mPauseSent", "true"}, {"mStopSent", "true"}}) {
            java.lang.reflect.Field counter = owner.getClass().getDeclaredField(field[0]);
            counter.setAccessible(true);
            if (counter.getType() == int.class) counter.setInt(owner, Integer.parseInt(field[1]));
            else counter.setBoolean(owner, Boolean.parseBoolean(field[1]));
        }
    }

    /** Takes one script step and waits for the app to settle. */
    public void step(String step) throws Exception {
        perform(step);
        settle();
    }

    public Activity top() {
        return stack.peek().get();
    }

    void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        foreground(true);
        // Unlike a device, the activity underneath is neither paused nor stopped; setup takes the
        // new one through create, start and resume at once, and it becomes the top.
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Whether the app's process is in the foreground, as the device reports it. */
    private static void foreground(boolean shown) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the posted notification of that title, as the user does in the notification shade. */
    private static boolean tapNotification(String title) throws Exception {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(posted.getTag(), posted.getId());
                if (notification.contentIntent != null) notification.contentIntent.send();
                return true;
            }
        }
        return false;
    }

    /** Hands a message to the app's Firebase messaging service on a thread of its own, as the device's Firebase service does. */
    private static void push(String pairs) throws Exception {
        // Unlike Firebase on a device, which shows a notification message itself while the app is
        // in the background, every message here reaches onMessageReceived. A key's notification.
        // prefix becomes gcm.n. and gcm.n.e is set to 1, the keys RemoteMessage builds its
        // notification from; values may hold spaces, so "a=1 notification.title=Big news" gives
        // two pairs.
        Bundle message = new Bundle();
        for (String pair : pairs.trim().split("\\s+(?=[\\w.]+=)")) {
            String[] kv = pair.split("=", 2);
            message.putString(kv[0].replaceFirst("^notification\\.", "gcm.n."), kv[1]);
            if (kv[0].startsWith("notification.")) message.putString("gcm.n.e", "1");
        }
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo registered = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(Class.forName(registered.serviceInfo.name).asSubclass(Service.class)).create().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread delivery = new Thread(() -> {
            try {
                service.onMessageReceived(new RemoteMessage(message));
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        delivery.start();
        delivery.join();
        if (failure.get() != null) throw new IllegalStateException("The message service failed", failure.get());
    }

    /** That much time passes: the device's clock goes on with it, its frames with the clock, and what is due runs. */
    private static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's network calls and posted work finish, following activities it starts and finishes. */
    private void settle() throws Exception {
        // Unlike a device, which goes on running, settling stops after 40 rounds of 50 ms, roughly
        // 2 s of clock, in which no activity opens; opening one starts the count again, so later
        // work runs only under wait or a later step.
        for (int round = 0; round < 40; round++) {
            pass(50);
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // activities started together (a task stack) open in the order they were started
                Deque<Intent> started = new ArrayDeque<>();
                for (; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) started.push(next);
                for (Intent intent : started) if (intent.getComponent() != null) open(intent);
                round = 0;
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity below = stack.peek().get();
                try {
                    shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // only an activity started for a result hands one back
                }
                done.pause().stop().destroy();
                stack.peek().resume();
            }
        }
    }

    private void perform(String step) throws Exception {
        String[] parts = step.split(" ", 3);
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
        switch (parts[0]) {
            case "tap": {
                View view = find(root, step.substring(4));
                if (view == null && tapNotification(step.substring(4))) break;
                if (view == null && followLink(root, step.substring(4))) break;
                if (view == null) throw new IllegalStateException("Nothing to tap: " + step);
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    // a label taps the control it labels
                    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                    view.performClick();
                }
                break;
            }
            case "type": {
                View view = find(root, parts[1]);
                if (!(view instanceof EditText)) throw new IllegalStateException("No field " + parts[1]);
                ((EditText) view).setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "back":
                // Unlike a device, which hands the press to an open dialog first, it goes straight
                // to the top activity's onBackPressed even while a dialog is shown.
                stack.peek().get().onBackPressed();
                break;
            case "details": {
                // What the Cast notification's PhantomPlayerActivity sends for the cast asset
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvApiDetailsActivity.class);
                intent.putExtra("tv.norvator.app.tvstick.extra.MediaIdentifier", new MediaIdentifier(MediaIdentifier.Type.ASSET, parts[1], false));
                open(intent);
                break;
            }
            case "js":
                try {
                    System.out.println("  js " + parts[1] + " -> " + page.call(top(),
                            step.substring(3).replace("${server}", "http://127.0.0.1:" + Integer.getInteger("standin.port", 8480) + "/")
                                    .replace("${now}", String.valueOf(System.currentTimeMillis()))));
                } catch (Exception e) {
                    System.out.println("  js " + parts[1] + " !! " + e);
                }
                break;
            case "tvhome":
                printHomeRows();
                break;
            case "wait":
                // the device's clock moves on with the real time, so what it times (animations, delayed
                // work, playback on the player's own thread) goes on
                for (long left = Long.parseLong(parts[1]); left > 0; left -= 10) {
                    pass(Math.min(left, 10));
                }
                break;
            case "home":
                stack.peek().pause().stop();
                foreground(false);
                break;
            case "push":
                push(step.substring(4));
                break;
            case "open": {
                // a link from outside the app goes to the activity whose intent filter takes it
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
                if (target == null) throw new IllegalStateException("No activity takes " + parts[1]);
                open(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
                break;
            }
            case "relaunch":
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                launch();
                break;
            case "allow": {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(parts[1]);
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                if (asked == null || !java.util.Arrays.asList(asked.requestedPermissions).contains(parts[1])) {
                    throw new IllegalStateException("Nothing asks for " + parts[1]);
                }
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) results[i] = top().checkSelfPermission(asked.requestedPermissions[i]);
                // the permission dialog covers the screen while it asks
                stack.peek().pause();
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                stack.peek().resume();
                break;
            }
            case "qr":
                // A device gives a camera preview its surface once the view is shown and sends
                // frames all along; here surfaces are created only now, at a qr step, and the
                // single preview callback gets one flat code centred on white.
                showCameraPreview(top().getWindow().getDecorView());
                if (DeviceCamera.opened == null) throw new IllegalStateException("The camera is off");
                shadowOf(DeviceCamera.opened).invokePreviewCallback(qrFrame(step.substring(3), DeviceCamera.opened.getParameters().getPreviewSize()));
                break;
            case "cast": {
                // the user picks the device from the cast button's menu
                android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
                android.view.MenuItem device = null;
                for (int i = 0; popup != null && shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
                    if (popup.getMenu().getItem(i).getTitle().toString().equals(step.substring(5))) device = popup.getMenu().getItem(i);
                }
                if (device == null) throw new IllegalStateException("No Cast device in a menu: " + step);
                popup.getMenu().performIdentifierAction(device.getItemId(), 0);
                popup.dismiss();
                break;
            }
            case "notification":
                if (!tapNotification(step.substring(13))) throw new IllegalStateException("No notification " + step);
                break;
            case "turn":
                // the user turns the device ("land" or "port"); the activity on top takes the new configuration
                RuntimeEnvironment.setQualifiers("+" + parts[1]);
                // Unlike a device, activities below the top keep the old configuration, even once
                // they come back on top.
                stack.peek().configurationChange();
                break;
            case "menu": {
                int id = top().getResources().getIdentifier(parts[1], "id", top().getPackageName());
                androidx.appcompat.widget.Toolbar bar = find(top().getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
                android.view.MenuItem item = bar == null ? null : bar.getMenu().findItem(id);
                if (item == null || !item.isVisible()) throw new IllegalStateException("No menu item " + parts[1]);
                bar.getMenu().performIdentifierAction(id, 0);
                break;
            }
            default:
                throw new IllegalStateException("Unknown step: " + step);
        }
    }

    /** What the Android TV home screen shows of the app: its channels with their programmes, and "Continue watching". */
    private static void printHomeRows() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (android.database.Cursor channels = resolver.query(android.media.tv.TvContract.Channels.CONTENT_URI,
                new String[]{"_id", "display_name", "browsable", "internal_provider_id"}, null, null, null)) {
            while (channels.moveToNext()) {
                long id = channels.getLong(0);
                int logo;
                try (java.io.InputStream in = resolver.openInputStream(android.media.tv.TvContract.buildChannelLogoUri(id))) {
                    logo = in.readAllBytes().length;
                } catch (java.io.IOException none) {
                    logo = 0;
                }
                System.out.println("  tv home: channel \"" + channels.getString(1) + "\" (" + channels.getString(3) + (channels.getInt(2) == 1 ? ", shown" : ", hidden")
                        + ", logo " + logo + " bytes)");
                try (android.database.Cursor programs = resolver.query(android.media.tv.TvContract.buildPreviewProgramsUriForChannel(id),
                        new String[]{"title", "intent_uri"}, null, null, null)) {
                    while (programs.moveToNext()) System.out.println("    \"" + programs.getString(0) + "\" " + programs.getString(1));
                }
            }
        }
        try (android.database.Cursor next = resolver.query(android.media.tv.TvContract.WatchNextPrograms.CONTENT_URI,
                new String[]{"title", "last_playback_position_millis", "duration_millis", "intent_uri"}, null, null, null)) {
            while (next.moveToNext()) {
                System.out.println("  tv home: continue watching \"" + next.getString(0) + "\" at " + next.getLong(1) / 1000 + " of " + next.getLong(2) / 1000 + " s " + next.getString(3));
            }
        }
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view of the type in the view's tree. */
    public <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page a web view shows, fetched once for each address it loads. */
    private String page(WebView web) throws java.io.IOException {
        String url = web.getUrl();
        if (url == null || !url.startsWith("http")) return "";
        String[] loaded = pages.get(web);
        // The host fetches the HTML itself and keeps it per web view until the address changes;
        // none of its scripts run, unlike in a device's web view.
        if (loaded == null || !loaded[0].equals(url)) {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                loaded = new String[]{url, new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)};
            }
            pages.put(web, loaded);
        }
        return loaded[1];
    }

    /** Taps the link with this text on a page on screen, as the web view does: its client may take the link. */
    private boolean followLink(View root, String text) throws Exception {
        WebView web = find(root, WebView.class);
        if (web == null) return false;
        Matcher link = LINK.matcher(page(web));
        while (link.find()) {
            if (!link.group(2).equals(text)) continue;
            String href = link.group(1).replace("&quot;", "\"").replace("&amp;", "&");
            // Only a href of the form javascript:name.method('text') reaches the bridge, through
            // that one-String method found by reflection; any other href, javascript or not, goes
            // to the client's shouldOverrideUrlLoading and is loaded only when the client declines
            // or there is none.
            Matcher script = Pattern.compile("javascript:(\\w+)\\.(\\w+)\\('(.*)'\\)").matcher(href);
            if (script.matches()) {
                // the page calls the app's bridge with a text
                Object bridge = shadowOf(web).getJavascriptInterface(script.group(1));
                bridge.getClass().getMethod(script.group(2), String.class).invoke(bridge, script.group(3));
            } else {
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
            }
            return true;
        }
        return false;
    }

    /** The device gives each camera preview on screen its surface. */
    private static void showCameraPreview(View view) {
        if (view instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showCameraPreview(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A camera frame (NV21) of a QR code of the text on white. */
    private static byte[] qrFrame(String text, android.hardware.Camera.Size size) throws Exception {
        // The code's side is half the preview height; the 128 fill leaves the NV21 chroma neutral,
        // and each luminance byte is 0 on a dark module, 255 elsewhere, so a 640 by 480 preview
        // gets a 240 by 240 code from x 200, y 120.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - code.getWidth()) / 2, cy = y - (size.height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private void print(String step) throws Exception {
        Activity top = stack.peek().get();
        StringBuilder out = new StringBuilder("=== [" + step + "] " + top.getClass().getSimpleName() + "\n");
        View decor = top.getWindow().getDecorView();
        describe(decor, 1, out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), 2, out);
        }
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            out.append("  notification \"").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\": ").append(extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : posted.getNotification().actions == null ? new Notification.Action[0] : posted.getNotification().actions) {
                out.append(" [").append(action.title).append(']');
            }
            out.append('\n');
        }
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            out.append("  menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) out.append(" \"").append(popup.getMenu().getItem(i).getTitle()).append('"');
            out.append('\n');
        }
        WebView web = PortalScript.webView(decor);
        if (web != null) out.append("  page: ").append(shadowOf(web).getLastLoadedUrl()).append('\n');
        for (String script : page.sent()) out.append("  to page: ").append(script).append('\n');
        System.out.print(out);
        Path png = Paths.get("target/screens/screen-" + (screen++) + ".png");
        Files.createDirectories(png.getParent());
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(png.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("  (" + png + ")");
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof WebView) {
            try {
                String html = page((WebView) view);
                out.append("  ".repeat(depth)).append("WebView ").append(((WebView) view).getUrl()).append('\n');
                String body = html.replaceAll("(?s).*<body>|</body>.*", "").replaceAll("<a href=\"[^\"]*\">", "[").replace("</a>", "]");
                for (String line : body.split("<(h1|p)>")) {
                    line = line.replaceAll("<[^>]*>", "").trim();
                    if (!line.isEmpty()) out.append("  ".repeat(depth + 1)).append('"').append(line).append("\"\n");
                }
            } catch (java.io.IOException e) {
                out.append("  ".repeat(depth)).append("WebView ").append(((WebView) view).getUrl()).append(" (").append(e).append(")\n");
            }
        } else if (id != null || (text != null && !text.isEmpty()) || view instanceof android.widget.SeekBar) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text).append('"');
            if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked()) out.append(" (checked)");
            if (view instanceof android.widget.SeekBar) {
                // where a seek bar stands, as the user sees it
                out.append(" [").append(((android.widget.SeekBar) view).getProgress()).append('/').append(((android.widget.SeekBar) view).getMax()).append(']');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** The dialog on top of the top activity: the last one shown over it that is still open. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shownOver(shown.get(i), top())) return shown.get(i);
        }
        return null;
    }

    /** Whether the dialog is open over this activity (not over one below it). */
    private static boolean shownOver(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing()) return false;
        Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
