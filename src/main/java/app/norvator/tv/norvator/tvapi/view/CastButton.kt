/*
 * A floating action button that shows the cast state through a font icon and show/hide animations.
 * setCastState is the entry point: it records the state, stops any connecting loop, and then shows
 * the button with the matching icon, starts the looping connecting icon sequence, or hides the
 * button. showButton refuses to show while the recorded state is casting or unavailable. Show and
 * hide share one ViewPropertyAnimator field, which each new request cancels first. The connecting
 * loop is stopped on detach and restarted on attach while the state is still connecting.
 */
package app.norvator.tv.norvator.tvapi.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import app.norvator.tv.norvator.playback.cast.CastState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import tv.norvator.norvator_components.DrawableTints

class CastButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FloatingActionButton(context, attrs, defStyleAttr) {

    init {
        setUseCompatPadding(true)
        setFontIcon(ICON_CAST)
    }

    fun setFontIcon(iconCode: String) {
        setImageDrawable(DrawableTints.fontIconDrawable(context, iconCode))
    }

    /**
     * Null until the first setCastState; showButton and onAttachedToWindow read it.
     */
    private var currentCastState: CastState? = null
    /**
     * The running show or hide animation, cleared by its listener when it ends or is cancelled.
     */
    private var animator: ViewPropertyAnimator? = null
    /**
     * When set, the connecting loop stops at its next last frame and switches to the connected
     * icon.
     */
    private var cancelAnimatorOnLoopEnd: Boolean = false
    private val connectingAnimIcons = arrayOf("e970", "e971", ICON_CAST)
    /**
     * Counts 0 to 3 over 900 ms (300 ms per icon) after a 300 ms delay, and repeats until
     * cancelled.
     */
    private val connectingAnimator = ValueAnimator.ofInt(0, connectingAnimIcons.size)
            .apply {
                duration = 300L * connectingAnimIcons.size
                startDelay = 300L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        // animatedValue here is the animator's own property from the apply
                        // receiver; at the end of each loop it reaches 3, one past the last index.
                        val animatedValue = animatedValue as Int
                        val lastIndex = connectingAnimIcons.size - 1
                        // Clamping maps that final 3 onto index 2, so the end of a loop shows
                        // ICON_CAST instead of overrunning the array.
                        val i = animatedValue.coerceAtMost(lastIndex)
                        setFontIcon(connectingAnimIcons[i])
                        if (cancelAnimatorOnLoopEnd && i == lastIndex) {
                            cancel()
                            cancelAnimatorOnLoopEnd = false
                            setFontIcon(ICON_CAST_CONNECTED)
                        }
                    }
                })
            }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The connecting loop stopped on detach goes on while the state is still connecting
        if (currentCastState == CastState.STATE_CONNECTING) connectingAnimator.start()
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite loop while the button is off screen; onAttachedToWindow restarts it
        // if the state is still connecting.
        connectingAnimator.cancel()
        super.onDetachedFromWindow()
    }

    fun showButton(animate: Boolean) {
        val state = currentCastState
        // Casting and unavailable states keep the button hidden, so show requests are ignored in
        // them.
        val scheduledToHide = state == CastState.STATE_CASTING || state == CastState.STATE_UNAVAILABLE
        if (!scheduledToHide) {
            // Cancelling first runs the old animation's listener, which sets GONE for a hide in
            // progress, so VISIBLE is set after it.
            animator?.cancel()
            visibility = View.VISIBLE
            if (animate) animateTo(alpha = 1f, scale = 1f, duration = 200, hide = false)
            else applyTransform(alpha = 1f, scale = 1f, visible = true)
        }
    }

    fun setCastState(state: CastState) {
        // Each new state stops the connecting loop first, so only STATE_CONNECTING leaves it
        // running.
        connectingAnimator.cancel()
        this.currentCastState = state
        when (state) {
            CastState.STATE_FAILED,
            CastState.STATE_AVAILABLE -> {
                showButton(true)
                setFontIcon(ICON_CAST)
            }
            CastState.STATE_CONNECTING -> {
                showButton(true)
                connectingAnimator.start()
            }
            CastState.STATE_CONNECTED -> {
                showButton(true)
                setFontIcon(ICON_CAST_CONNECTED)
            }
            CastState.STATE_CASTING -> {
                // currentCastState was assigned just above, so the argument is true and the hide
                // animates.
                hideButton(currentCastState != null)
            }
            CastState.STATE_UNAVAILABLE -> {
                hideButton(false)
            }
            else -> {
            }
        }
    }

    fun hideButton(animate: Boolean) {
        animator?.cancel()
        // Hiding fades to transparent while shrinking to half size, over 150 ms or at once, and
        // ends GONE either way.
        if (animate) animateTo(alpha = .0f, scale = .5f, duration = 150, hide = true)
        else applyTransform(alpha = .0f, scale = .5f, visible = false)
    }

    private fun applyTransform(alpha: Float, scale: Float, visible: Boolean) {
        scaleX = scale
        scaleY = scale
        this.alpha = alpha
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    private fun animateTo(alpha: Float, scale: Float, duration: Long, hide: Boolean) {
        animator = animate()
                .alpha(alpha)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    // Cancel is routed to the end handler so a cut-short hide still ends GONE and
                    // the field is cleared.
                    override fun onAnimationCancel(animator: Animator) = onAnimationEnd(animator)

                    override fun onAnimationEnd(animator: Animator) {
                        if (hide) visibility = View.GONE
                        // The qualified name is needed because the callback parameter is also
                        // called animator.
                        this@CastButton.animator = null
                    }
                })
    }

    fun animateTranslationY(translationY: Float, hasAccompanyingButton: Boolean) {
        animate()
                .translationY(translationY)
                .setInterpolator(OvershootInterpolator())
                .setDuration(if (hasAccompanyingButton) 200L else 0L)
    }

    companion object {
        private const val ICON_CAST = "e912"
        private const val ICON_CAST_CONNECTED = "e92b"
    }
}
