/*
 * Runs the app from launch with AppHost against the server from the StandInServer rule. It covers
 * the login type choice, password login, the device limit, a server that is down at start, the
 * re-login broadcast, the crash screen and the no-connection screen. Most tests move through the
 * app with text steps and check which activity is on top. The last two build their activity
 * directly with Robolectric and work its views. logIn needs the password login screen open, since
 * it types into that screen's fields and taps its button.
 */
package app.norvator.tv.norvator.start;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;

import app.norvator.tv.norvator.error_reporter.CrashActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity;
import app.norvator.tv.norvator.no_connection.NoConnectionActivity;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;
import standin.TvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher activity against the stand-in server, as a user takes it. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    private void logIn(String user, String password) throws Exception {
        host.step("type login_edit_text " + user);
        host.step("type password_edit_text " + password);
        host.step("tap login_button");
    }

    @Test
    public void startOffersTheServersLoginTypesAndOnlyTheRightPasswordOpensHomeWhichTheNextStartKeeps() throws Exception {
        host.launch();
        assertTrue(host.top() instanceof LoginActivity);
        // The login types appear as a list dialog, and its adapter holds the five entries the
        // server offers.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, types.getAdapter().getCount());

        host.step("tap User name and password");
        // A wrong password keeps the user on PassLoginActivity.
        logIn("anna", "wrong");
        assertTrue(host.top() instanceof PassLoginActivity);

        logIn("anna", "secret1");
        assertTrue(host.top() instanceof TVApiMainActivity);

        // the saved login takes the next start straight home
        host.launch();
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void pastTheDeviceLimitTheAccountsDevicesAreListedForRemoval() throws Exception {
        host.launch();
        host.step("tap User name and password");
        // This account is past its device limit, so login stays on LoginActivity and lists the one
        // device that can be removed.
        logIn("ben", "secret2");
        assertTrue(host.top() instanceof LoginActivity);
        RecyclerView devices = host.top().findViewById(R.id.listDevices);
        assertEquals(1, devices.getAdapter().getItemCount());
    }

    @Test
    public void anUnreachableServerOffersARetryThatReachesTheLoginHubOnceTheServerIsUp() throws Exception {
        // With the server stopped before launch, the app stays on the splash screen with its error
        // dialog showing.
        standIn.server.stop();
        host.launch();
        assertTrue(host.top() instanceof SplashActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A new TvApiServer on the same port, taken from the standin.port property or 8480,
        // serving the same stub data, is put back into the rule's server field.
        standIn.server = new TvApiServer(Integer.getInteger("standin.port", 8480), Paths.get("stubs/server/data")).start();
        // Retry is found by its string resource, so the step matches the text the dialog shows.
        host.step("tap " + host.top().getString(R.string.btn_retry));
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void theReLoginBroadcastTakesTheUserFromHomeToTheLoginScreen() throws Exception {
        host.launch();
        host.step("tap User name and password");
        logIn("anna", "secret1");
        assertTrue(host.top() instanceof TVApiMainActivity);

        // The re-login action is sent through LocalBroadcastManager, and wait 0 lets it be
        // delivered before the top activity is checked.
        LocalBroadcastManager.getInstance(host.top()).sendBroadcast(new Intent("re-login"));
        host.step("wait 0");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhoseLogCanBeCopied() {
        // The installed default handler is called by hand with an exception. The activity intent
        // it starts is read back from the application and used to build CrashActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        TextView log = screen.findViewById(R.id.error_log_text);
        assertTrue(log.getText().toString().contains("IllegalStateException: boom"));

        // Copy puts the log on the clipboard, which is checked through the first item of the
        // primary clip.
        screen.findViewById(R.id.copy_to_clipboard_button).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("boom"));
    }

    @Test
    public void noConnectionScreenClosesOnRetryOnlyOnceTheNetworkIsBack() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A disconnected wifi network is made active before the screen is built, so retry keeps
        // the screen open.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<NoConnectionActivity> screen = Robolectric.buildActivity(NoConnectionActivity.class).setup();
        screen.get().findViewById(R.id.no_connection_retry_button).performClick();
        assertFalse(screen.get().isFinishing());

        // Once a connected network is active, the same retry finishes the activity.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.get().findViewById(R.id.no_connection_retry_button).performClick();
        assertTrue(screen.get().isFinishing());
    }
}
