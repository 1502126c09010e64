/*
 * Takes the URI this activity was opened with and hands it to the deep link handler. It then
 * passes the same intent to WebPageLauncher and closes itself without showing any screen of its
 * own.
 */
package app.norvator.tv.norvator.fcm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.webpage.WebPageLauncher

class InAppMessagingDeepLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { intent ->
            intent.dataString?.let { inAppMessageUri ->
                ExApplication.accessor.dataProvider.deepLinks.handle(inAppMessageUri)
                WebPageLauncher(this, ExApplication.accessor.dataProvider).launch(this@InAppMessagingDeepLinkActivity.intent)
            }
        }
        // Reached whether or not a URI was present, so a launch without data just closes again.
        finish()
    }
}
