/*
 * Gathers small view and activity helpers: inflating, sizing compound icons, formatting start
 * times, deferring work until layout, fade transitions and a coroutine wrapped in a progress
 * indicator. They hold no state of their own; each works only on the view or activity it is
 * handed.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import java.text.DateFormat
import java.util.Date

/**
 * With attachToRoot false, the new view is returned unattached but with this group's layout
 * params; with true, the group itself is returned.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** Puts [drawable] before the text, at the text's size. */
fun TextView.applyIcon(drawable: Drawable) {
    // A square of textSize pixels. setCompoundDrawablesRelative uses these bounds as they are,
    // unlike the WithIntrinsicBounds variant.
    drawable.setBounds(0, 0, textSize.toInt(), textSize.toInt())
    setCompoundDrawablesRelative(drawable, null, null, null)
}

/** "14 Dec 2026 21:00" for a TV API time. */
fun formatStartTime(startTime: String?, context: Context): String =
    startTime?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it.timeInMillis())) }.orEmpty()

/** Runs [block] once [view] has a size. */
fun runWhenLaidOut(view: View, block: () -> Unit) {
    // Once laid out, the block runs at once and synchronously; before that it is posted to the
    // view's queue and runs later on the main thread.
    if (view.isLaidOut) block() else view.post(block)
}

fun applyComponentId(view: View, id: String?) {
    // Overwrites any other tag the view held.
    view.tag = id
}

fun applyStyle(textView: TextView, @StyleRes style: Int) = TextViewCompat.setTextAppearance(textView, style)

fun FragmentManager.hasNoFragments(): Boolean = fragments.isEmpty()

/** The options a screen opens the next one with: a plain fade. */
fun createActivityOptions(activity: Activity): Bundle? =
    ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()

fun Activity.getActivityOptions(): Bundle? = createActivityOptions(this)

/** Closes the screen, playing its return transition. */
fun Activity.finishScreen() = finishAfterTransition()

/**
 * Runs [block] in the screen's scope while its progress indicator shows.
 */
fun androidx.appcompat.app.AppCompatActivity.withProgress(block: suspend () -> Unit) {
    // The progress view is optional; with no view of that id, only the block runs.
    val progress = findViewById<View>(android.R.id.progress)
    progress?.visibility = View.VISIBLE
    // The job belongs to lifecycleScope, so it is cancelled when the activity is destroyed.
    lifecycleScope.launch {
        try {
            block()
        } finally {
            // In finally, so the indicator hides on success, on an exception and on cancellation.
            progress?.visibility = View.GONE
        }
    }
}
