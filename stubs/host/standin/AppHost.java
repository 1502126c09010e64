// Stand-in for the device that hosts the app: under Robolectric it starts the TV API stand-in
// server, creates the app from its manifest with its content providers, launches the launcher
// activity and prints each screen
// (activity, visible views with ids and texts, open dialog) with a PNG of it, then follows the
// steps of a script file (-Dscript=...): "tap <id or text>", "type <id> <text>", "back", "wait <ms>",
// "details <asset id>" (opens the asset's details as the Cast notification does).
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import app.norvator.tv.norvator.playback.MediaIdentifier;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;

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

    /**
     * Starts the app as the device does: creates the manifest's content providers, launches the
     * launcher activity and waits for the app to settle.
     */
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        newProcessLifecycle();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers == null ? new android.content.pm.ProviderInfo[0] : info.providers) {
            @SuppressWarnings("unchecked")
            Class<android.content.ContentProvider> type = (Class<android.content.ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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
        stack.push(Robolectric.buildActivity(type, intent).setup());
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
                Thread.sleep(Long.parseLong(parts[1]));
                break;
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
