/*
 * Shows a clickable banner image inside the player, and only in landscape orientation. A
 * BannerPresenter is attached through setPresenter and is asked again for the banner state on each
 * configuration change. The PlayerBannerDisplay methods let the caller push in the image URL, the
 * visibility and the click target. A failed image load hides the banner through the same
 * visibility path. A click first reports the URL to the given AnalyticsTracker and then opens it
 * through WebPageLauncher.
 */
package app.norvator.tv.norvator.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.ds.glide.loadInto
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.webpage.WebPageLauncher
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import nl.wellaria.tnd.R

class PlayerBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerBannerDisplay {

    /**
     * Must be set through setPresenter before the first configuration change, because
     * onConfigurationChanged reads it and an unset lateinit property throws when read.
     */
    private lateinit var presenter: BannerPresenter

    init {
        View.inflate(context, R.layout.player_banner_view, this)
    }

    fun setPresenter(presenter: BannerPresenter) {
        this.presenter = presenter
    }

    private fun loadBannerImage(url: String?) {
        findViewById<ImageView>(ViewIds.banner_image).loadInto(url) {
            listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                )
                    : Boolean {
                    // A failed load hides the banner instead of leaving an empty frame; returning
                    // false lets Glide still run its own failure handling on the target.
                    updateVisibility(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                )
                    : Boolean {
                    // Returning false lets Glide deliver the drawable to the ImageView as usual;
                    // the banner's visibility is left to the caller.
                    return false
                }
            })
        }
    }

    override fun updateVisibility(visible: Boolean) {
        // The caller's flag alone is not enough: for example, visible = true in portrait still
        // yields GONE, so the banner shows only when both conditions hold.
        val orientation = resources.configuration.orientation
        visibility =
                if (visible && orientation == Configuration.ORIENTATION_LANDSCAPE)
                    View.VISIBLE
                else
                    View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the presenter's state, so rotating into landscape can reveal the banner and
        // rotating into portrait hides it.
        updateVisibility(presenter.isBannerVisible())
    }

    override fun setBannerImage(imageUrl: String?) {
        loadBannerImage(imageUrl)
    }

    override fun bindClickAction(itemUrl: String?, analytics: AnalyticsTracker) {
        // A null or empty URL removes any earlier listener, so a banner reused for an item without
        // a link no longer opens the old one.
        if (itemUrl != null && itemUrl.isNotEmpty()) {
            setOnClickListener {
                analytics.trackClick(itemUrl)
                // The view must have been inflated with an Activity context; any other context
                // throws ClassCastException at this cast.
                val activity = context as Activity
                val launcher = WebPageLauncher(activity, ExApplication.accessor.dataProvider)
                val intent = Intent()
                intent.data = Uri.parse(itemUrl)
                launcher.launch(intent, false)
            }
        } else {
            setOnClickListener(null)
        }
    }
}
