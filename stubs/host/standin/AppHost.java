// Stand-in for the device that hosts the app: under Robolectric it starts the TV API stand-in
// server, creates the app from its manifest, launches the launcher activity and prints each screen
// (activity, visible views with ids and texts, open dialog) with a PNG of it, then follows the
// steps of a script file (-Dscript=...): "tap <id or text>" (or the notification of that title),
// "type <id> <text>", "back", "wait <ms>" (that much of the app's time passes),
// "details <asset id>" (opens the asset's details as the Cast notification does), "home" (the user
// leaves the app), "push key=value ..." (a message from Firebase; "notification.title=..." and
// "notification.body=..." make its notification part), "open <uri>" (a link opened from outside).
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.norvator.tv.norvator.playback.MediaIdentifier;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screen;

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

    /** Starts the launcher activity as the device does and waits for the app to settle. */
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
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

    /** Lets the app's network calls and posted work finish, following activities it starts and finishes. */
    private void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = shownOver(dialog, top()) ? dialog.getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
        switch (parts[0]) {
            case "tap": {
                View view = find(root, step.substring(4));
                if (view == null && tapNotification(step.substring(4))) break;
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
                stack.peek().get().onBackPressed();
                break;
            case "details": {
                // What the Cast notification's PhantomPlayerActivity sends for the cast asset
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvApiDetailsActivity.class);
                intent.putExtra("tv.norvator.app.tvstick.extra.MediaIdentifier", new MediaIdentifier(MediaIdentifier.Type.ASSET, parts[1], false));
                open(intent);
                break;
            }
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(parts[1]), TimeUnit.MILLISECONDS);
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
            default:
                throw new IllegalStateException("Unknown step: " + step);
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

    private void print(String step) throws Exception {
        Activity top = stack.peek().get();
        StringBuilder out = new StringBuilder("=== [" + step + "] " + top.getClass().getSimpleName() + "\n");
        View decor = top.getWindow().getDecorView();
        describe(decor, 1, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (shownOver(dialog, top)) {
            out.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), 2, out);
        }
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            out.append("  notification \"").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\": ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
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
        if (id != null || (text != null && !text.isEmpty())) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** Whether the dialog is open over this activity (not over one below it). */
    private static boolean shownOver(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing()) return false;
        android.content.Context context = dialog.getContext();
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
