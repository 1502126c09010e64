/*
 * Takes each way into the app from the login hub as a user would: password, SMS code, provider
 * page, QR scan, free registration and the device-limit, members and TV box pickers. There is no
 * @Before; each test launches the app itself, directly or through logIn() or sendSmsCode(), so the
 * last test can swap the server before anything starts. Checks read the top activity's class,
 * field texts, the latest dialog or toast, and the URL loaded into the WebView. SMS codes are
 * fetched from the server with smsTo(), so the tests type whatever code it actually sent.
 */
package app.norvator.tv.norvator.login;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity;
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity;
import app.norvator.tv.norvator.login.qr.QRScanningActivity;
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import app.norvator.tv.norvator.tvapi.members.MembersActivity;
import app.norvator.tv.norvator.webpage.WebPageActivity;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;
import standin.TvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login hub's ways in, from the launcher against the stand-in server, as a user takes them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The same property and default as HomeTest.get; used both for expected URLs and to start a
     * replacement server on the same port.
     */
    private static final int PORT = Integer.getInteger("standin.port", 8480);
    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    private void steps(String... steps) throws Exception {
        for (String step : steps) host.step(step);
    }

    private void logIn(String user, String password) throws Exception {
        // Launches first, unlike HomeTest.logIn, because this class has no @Before.
        host.launch();
        steps("tap User name and password", "type login_edit_text " + user, "type password_edit_text " + password, "tap login_button");
    }

    private void sendSmsCode(String phone) throws Exception {
        host.launch();
        steps("tap Phone number", "type phone_number_edit_text " + phone, "tap send_code_button");
    }

    private String dialogMessage() {
        // Reads the message view of the most recent dialog Robolectric recorded, so an older
        // dialog still open is not what gets checked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pastTheDeviceLimitRemovingADeviceLogsInToHome() throws Exception {
        // This account is past its device limit, so login lists devices; removing one and
        // confirming goes on to home.
        logIn("ben", "secret2");
        steps("tap Ben's tablet", "tap Yes");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void thePasswordScreensCreateAccountLinkOpensTheServersPage() throws Exception {
        host.launch();
        steps("tap User name and password", "tap Create account");
        assertTrue(host.top() instanceof WebPageActivity);
        // The create-account link must load the server's page, built from the local address and
        // PORT.
        assertEquals("http://127.0.0.1:" + PORT + "/account/create", shadowOf(webView()).getLastLoadedUrl());
    }

    private WebView webView() {
        // Returns the first WebView that host.find meets under the top activity's decor view.
        return host.find(host.top().getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void theSmsCodeLogsInAndANewCodeClearsTheTypedOne() throws Exception {
        sendSmsCode("612345678");
        // The number is typed without a country code and shown back with the +31 prefix.
        assertEquals("+31612345678", ((TextView) host.top().findViewById(R.id.phone_number)).getText().toString());
        // smsTo reads the code the server sent to that number; resend must clear the typed code,
        // and the second smsTo call reads the new one, which then logs in.
        steps("type sms_code_edit_text " + standIn.server.smsTo("612345678"), "tap resend");
        assertEquals("", ((TextView) host.top().findViewById(R.id.sms_code_edit_text)).getText().toString());
        steps("type sms_code_edit_text " + standIn.server.smsTo("612345678"), "tap authenticate_button");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        sendSmsCode("612345678");
        // Picks a code that cannot be right: if the real code is 000000 the test types 111111,
        // otherwise 000000.
        steps("type sms_code_edit_text " + (standIn.server.smsTo("612345678").equals("000000") ? "111111" : "000000"), "tap authenticate_button");
        assertTrue(host.top() instanceof SmsLoginCodeActivity);
        assertEquals(host.top().getString(R.string.sms_login_code_not_ok), dialogMessage());
    }

    @Test
    public void anSmsLoginPastTheDeviceLimitListsTheDevicesOnTheHub() throws Exception {
        sendSmsCode("687654321");
        // A login past the device limit by SMS must return to the hub, where the device list is
        // offered as in the password case.
        steps("type sms_code_edit_text " + standIn.server.smsTo("687654321"), "tap authenticate_button");
        assertTrue(host.top() instanceof LoginActivity);
        steps("tap Ben's tablet", "tap Yes");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void theProvidersPageLogsInWithItsToken() throws Exception {
        host.launch();
        // alternate_login opens the provider's page, and its continue button logs in with the
        // page's token.
        steps("tap Phone number", "tap alternate_login", "tap Continue as anna");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void aRefusedSsoTokenShowsTheError() throws Exception {
        host.launch();
        steps("tap Phone number", "tap alternate_login");
        WebView web = webView();
        // The provider's redirect is played by calling the page's WebViewClient directly with a
        // custom-scheme URL carrying a token the server refuses; after the wait step the app must
        // stay on SSOLoginActivity and show the server-error toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "norvator-sso://login?token=used-up");
        host.step("wait 0");
        assertTrue(host.top() instanceof SSOLoginActivity);
        assertEquals(host.top().getString(R.string.pg_server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedTvBoxCodeLogsInToHome() throws Exception {
        host.launch();
        // The camera permission is granted before the scan, and the wait gives the scanned code
        // time to log in before the check.
        steps("tap Scan the code on your TV", "allow android.permission.CAMERA", "qr 4711", "wait 1500");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void aCodeThatIsNoLoginCodeIsShownAsWrongAndTheMenuExplainsTheScanner() throws Exception {
        host.launch();
        // Text that is no login code must show the wrongQR notice, and the info menu item opens
        // the scanner explanation.
        steps("tap Scan the code on your TV", "allow android.permission.CAMERA", "qr hello");
        assertTrue(host.top().findViewById(R.id.wrongQR).isShown());
        host.step("menu menu_info");
        assertTrue(host.top() instanceof ScannerInformationActivity);
        // inflated by the compat delegate
        assertTrue(host.top().findViewById(R.id.description) instanceof AppCompatTextView);
    }

    @Test
    public void aFreeRegistrationLogsInWithTheNewAccount() throws Exception {
        host.launch();
        // After registering and starting to watch, the relaunch must land on home with the new
        // account.
        steps("tap Register for free", "tap button1", "tap Start watching", "relaunch");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void anAccountWithMembersAndTvBoxesHasOneOfEachChosenAfterLogin() throws Exception {
        // An account with members and TV boxes must pick one member, then one box, before home
        // opens.
        logIn("carla", "secret3");
        assertTrue(host.top() instanceof MembersActivity);
        host.step("tap Carla");
        assertTrue(host.top() instanceof StbSelectionActivity);
        host.step("tap Hall box");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void homeShowsTheServersTextForThePlayServicesNotice() throws Exception {
        logIn("anna", "secret1");
        // The notice text must match the server's wording exactly.
        assertEquals("Google Play services are missing on this device, so some features may not work.", dialogMessage());
    }

    @Test
    public void aRaisedMinimumVersionStopsAtTheUpdateScreen() throws Exception {
        // The rule's server is stopped first so the port is free. The data files are copied into a
        // temporary directory, so the edit never touches stubs/server/data. The replace is
        // textual: if provision.json does not hold that exact text, nothing changes and the update
        // screen is not expected to show.
        standIn.server.stop();
        Path data = Files.createTempDirectory("data");
        for (Path file : Files.newDirectoryStream(Paths.get("stubs/server/data"))) Files.copy(file, data.resolve(file.getFileName()));
        Path provision = data.resolve("provision.json");
        Files.writeString(provision, Files.readString(provision).replace("\"app.minVersionCode\": 1", "\"app.minVersionCode\": 2000000000"));
        // The new server is stored in the rule's field, so later uses of standIn.server refer to
        // it.
        standIn.server = new TvApiServer(PORT, data).start();
        host.launch();
        assertTrue(host.top() instanceof ForceUpdateActivity);
    }
}
