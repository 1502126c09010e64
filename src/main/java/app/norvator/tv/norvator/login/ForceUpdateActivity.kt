/*
 * Shows a screen that blocks the app until it is updated, re-running the update check each time
 * the screen returns to the foreground and moving on to the splash screen once the check no longer
 * requires an update. The button opens the store listing for this application id, falling back to
 * the web listing when nothing can open the market link.
 */
package app.norvator.tv.norvator.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.login.splash.SplashActivity
import com.google.android.material.button.MaterialButton
import nl.wellaria.tnd.BuildConfig
import nl.wellaria.tnd.R

class ForceUpdateActivity : AppCompatActivity(), TrackedScreen {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.force_update_activity)

        findViewById<MaterialButton>(ViewIds.go_btn).setOnClickListener { openPlayStore() }
    }

    override fun onResume() {
        super.onResume()

        // do the version checking again
        val updateChecker = ForceUpdateChecker(ExApplication.accessor.dataProvider)
        // Checking in onResume, not only onCreate, means that coming back from the store after
        // updating re-evaluates the requirement; the argument is a fixed value.
        val updateRequired = updateChecker.check(1616112000)

        // if no update is needed anymore, continue to the app
        if (!updateRequired) {
            startActivity(Intent(this, SplashActivity::class.java))
            // Finishing removes this screen from the back stack, so back from the splash screen
            // does not return here.
            finish()
        }
    }

    private fun openPlayStore() {
        try {
            // The market scheme needs an installed store app; without one startActivity throws
            // ActivityNotFoundException, which the catch below handles.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI + BuildConfig.APPLICATION_ID)))
        } catch (e: ActivityNotFoundException) {
            //play market not found! use web app market instead
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(GOOGLE_PLAY_WEB_URI + BuildConfig.APPLICATION_ID)
                    )
            )
        }
    }

    override fun getPageName(): String = "force_update_page"

    companion object {
        private const val GOOGLE_PLAY_URI = "market://details?id="
        private const val GOOGLE_PLAY_WEB_URI = "https://play.google.com/store/apps/details?id="
    }
}
