/*
 * Resolves which media to show from the saved state and the given data provider, then replaces
 * itself with a new task stack. On success the stack holds the main screen under that media's
 * details screen. On error it opens the splash screen instead. Both paths finish this activity
 * after starting the next one.
 */
package app.norvator.tv.norvator.playback.chromecast

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.playback.MediaIdentifier
import app.norvator.tv.norvator.playback.PlaybackResolver
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity

/**
 * Activity without content. It resolves the media to play and opens its details screen
 * on top of the main screen, or opens the splash screen when resolving fails.
 */
class PhantomPlayerActivity : AppCompatActivity(), TrackedScreen {

    /**
     * Finishing right after the start keeps this content-less activity off the back stack.
     */
    private fun launchSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dataProvider = ExApplication.accessor.dataProvider

        // The resolver's result picks which screen replaces this one: an identifier leads to the
        // details stack, and any error leads to the splash screen with the stack trace printed.
        PlaybackResolver
            .create(savedInstanceState, this, dataProvider)
            .subscribe({ mediaIdentifier -> openMediaDetails(mediaIdentifier) }, { error ->
                launchSplash()
                error.printStackTrace()
            })
    }

    private fun openMediaDetails(mediaIdentifier: MediaIdentifier) {
        val stack = TaskStackBuilder.create(this)

        val homeIntent = Intent(this, TVApiMainActivity::class.java)
        // The identifier goes out twice, as its type's enum name under one key and as the whole
        // Serializable object under another.
        val detailsIntent = Intent(this, TvApiDetailsActivity::class.java).apply {
            val bundle = Bundle().apply {
                putString("MediaIdentifier.type", mediaIdentifier.type.name)
                putSerializable("tv.norvator.app.tvstick.extra.MediaIdentifier", mediaIdentifier)
            }
            putExtras(bundle)
        }
        // The main screen is added before the details screen, so pressing back from details lands
        // on the main screen; startActivities launches both together.
        stack.addNextIntent(homeIntent)
        stack.addNextIntent(detailsIntent)
        stack.startActivities()

        finish()
    }

    /**
     * Name reported for tracking this screen.
     */
    override fun getPageName(): String {
        return "chromecast_notification"
    }

}
