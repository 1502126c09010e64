/*
 * Presents an overlay where the user picks one audio track and one subtitle track, or turns
 * subtitles off. setMediaTracks and setActiveTracks each rebuild both row lists from the stored
 * tracks and selected ids, and they skip the rebuild when the new value matches the stored one.
 * Each row is a TrackItemView whose tag holds the track id. A click checks only that row within
 * its list, and reportSelectedTracks then reads the checked tags back into a LongArray for the
 * ResultListener. The overlay starts hidden and transparent, fades in through show, and fades out
 * when its background or close button is clicked.
 */
package app.norvator.tv.norvator.cast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.cast.language.LanguageNames
import app.norvator.tv.norvator.common.ui.TrackItemView
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import nl.wellaria.tnd.R

class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Receives the id array after each row click; nothing is reported while it is unset.
     */
    private var onChangeActiveTracks: ResultListener<LongArray>? = null

    private var mediaTracks: List<ShortMediaTrack> = listOf()

    /**
     * Null means no selection was given and checks the disabled subtitles row; an empty array
     * checks no row in either list.
     */
    private var activeTrackIds: LongArray? = null

    fun setOnChangeActiveTracks(onChangeActiveTracks: ResultListener<LongArray>) {
        this.onChangeActiveTracks = onChangeActiveTracks
    }

    fun setMediaTracks(mediaTracks: List<ShortMediaTrack>) {
        // List equality compares contents, so passing an equal list again keeps the existing rows
        // and their checked state.
        if (this.mediaTracks != mediaTracks) {
            this.mediaTracks = mediaTracks
            updateSectionVisibility()
            populateAudioTracks()
            populateTextTracks()
        }
    }

    fun setActiveTracks(activeTrackIds: LongArray?) {
        // A null stored value always triggers a rebuild. For example, stored [3] and new null
        // compares [3] with an empty array, finds a difference, and stores null, so the disabled
        // subtitles row becomes checked.
        val currentIds = this.activeTrackIds
        // A missing new selection is compared as an empty one
        if (currentIds == null || !currentIds.contentEquals(activeTrackIds ?: LongArray(0))) {
            // Row clicks change only the rows' checked state, not this field, so any later rebuild
            // restores the checks from the ids last passed in here.
            this.activeTrackIds = activeTrackIds
            populateAudioTracks()
            populateTextTracks()
        }
    }

    /**
     * Hold the rows built by the last populate call, or null when the media list has no track of
     * that type; selection and reporting work only on these lists.
     */
    private var audioTrackViews: ArrayList<TrackItemView>? = null
    private var textTrackViews: ArrayList<TrackItemView>? = null


    private fun populateAudioTracks() {
        val audioContainer = findViewById<LinearLayout>(ViewIds.audio_container)
        // Old rows are removed first; when no audio track exists, the build returns null and the
        // container stays empty.
        audioContainer.removeAllViews()
        audioTrackViews = buildAudioTrackViews()
        audioTrackViews?.forEach { track ->
            findViewById<LinearLayout>(ViewIds.audio_container).addView(track)
        }

    }


    private fun populateTextTracks() {
        // Same order as for audio: clear, rebuild, then add the disabled row followed by the text
        // rows in track order.
        val textContainer = findViewById<LinearLayout>(ViewIds.subtitles_container)
        textContainer.removeAllViews()
        textTrackViews = buildTextTrackViews()
        textTrackViews?.forEach { track ->
            findViewById<LinearLayout>(ViewIds.subtitles_container).addView(track)
        }
    }

    private fun buildAudioTrackViews(): ArrayList<TrackItemView>? {
        val audioItems = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.AUDIO }
        if (audioItems.isEmpty()) return null

        val mediaTrackViews = arrayListOf<TrackItemView>()
        for (track in audioItems) {
            val trackView = TrackItemView(context)
            // reportSelectedTracks reads this tag back as the id it reports.
            trackView.tag = track.id
            trackView.isFocusable = true
            // A row is checked when its id, parsed to Long, appears in the active ids; a null
            // selection leaves every audio row unchecked.
            trackView.isChecked = activeTrackIds?.contains(track.id.toLong()) ?: false
            trackView.setOnClickListener { it -> selectAudioTrackView(it) }
            val name = formatTrackName(track)
            trackView.setItemName(name)
            mediaTrackViews.add(trackView)
        }
        return mediaTrackViews
    }

    private fun buildTextTrackViews(): ArrayList<TrackItemView>? {
        val textItems = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.TEXT }
        // Without text tracks not even the disabled row is built, which matches the hidden
        // subtitles section.
        if (textItems.isEmpty()) return null

        val mediaTrackViews = arrayListOf<TrackItemView>()

        val noSubtitlesView = TrackItemView(context)
        // Tag for the "disabled" row. It is not all digits, so reportSelectedTracks never
        // reports it.
        noSubtitlesView.tag = "-1"
        val noSubtitlesName = context.resources.getString(R.string.disabled)
        noSubtitlesView.setItemName(noSubtitlesName.capitalize())
        noSubtitlesView.setOnClickListener {
            selectTextTrackView(it)
        }
        noSubtitlesView.isChecked = activeTrackIds == null
        mediaTrackViews.add(noSubtitlesView)

        for (track in textItems) {
            val trackView = TrackItemView(context)
            trackView.tag = track.id
            trackView.isChecked = activeTrackIds?.contains(track.id.toLong()) ?: false
            trackView.isFocusable = true
            trackView.setOnClickListener { selectTextTrackView(it) }
            val name = formatTrackName(track)
            trackView.setItemName(name)
            mediaTrackViews.add(trackView)
        }
        return mediaTrackViews
    }

    private fun updateSectionVisibility() {
        // Each section's label and container are shown only when at least one track of that type
        // exists.
        val audioVisibility =
            if (mediaTracks.any { it.type == ShortMediaTrack.MediaTrackType.AUDIO }) {
                View.VISIBLE
            } else {
                View.GONE
            }

        val textVisibility =
            if (mediaTracks.any { it.type == ShortMediaTrack.MediaTrackType.TEXT }) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<LinearLayout>(ViewIds.audio_container).visibility = audioVisibility
        findViewById<TextView>(ViewIds.audio_label).visibility = audioVisibility
        findViewById<LinearLayout>(ViewIds.subtitles_container).visibility = textVisibility
        findViewById<TextView>(ViewIds.subtitles_label).visibility = textVisibility

    }


    private fun reportSelectedTracks() {
        var selectedTextTrackId: String? = null
        var selectedAudioTrackId: String? = null

        // Only the first checked row of each list counts; after a click the select methods leave
        // exactly the clicked row checked in that list.
        val selectedTextTrack = textTrackViews?.firstOrNull { it.isChecked }
        if (selectedTextTrack != null) {
            selectedTextTrackId = selectedTextTrack.tag as String?
        }
        val selectedAudioTrack = audioTrackViews?.firstOrNull { it.isChecked }
        if (selectedAudioTrack != null) {
            selectedAudioTrackId = selectedAudioTrack.tag as String?
        }

        // The text id goes first, then the audio id. For example, subtitles tag "7" and audio tag
        // "2" give [7, 2], while the disabled row's "-1" fails the digit check and gives just [2].
        val selectedTrackIds = ArrayList<Long>()
        if (selectedTextTrackId != null && selectedTextTrackId.isNotBlank()
            && selectedTextTrackId.matches(Regex("\\d+")) && selectedTextTrackId != "-1"
        ) {
            selectedTrackIds.add(selectedTextTrackId.toLong())
        }

        if (selectedAudioTrackId != null && selectedAudioTrackId.isNotBlank()
            && selectedAudioTrackId.matches(Regex("\\d+"))
        ) {
            selectedTrackIds.add(selectedAudioTrackId.toLong())
        }
        // Called after every click even when no id qualifies, in which case an empty array is
        // sent.
        onChangeActiveTracks?.give(selectedTrackIds.toLongArray())
    }


    private fun formatTrackName(track: ShortMediaTrack): String {
        // Falls back to the raw language value when LanguageNames yields a blank name, so an
        // unknown code is shown as it stands.
        val languageName = LanguageNames.displayName(track.language)
        return if (languageName.isBlank()) {
            track.language
        } else {
            languageName
        }
    }

    private fun selectTextTrackView(selectedView: View) {
        // Checks the clicked row and unchecks every other row in the subtitles list before
        // reporting.
        textTrackViews?.forEach { trackItemView: TrackItemView -> trackItemView.isChecked = (trackItemView == selectedView) }
        reportSelectedTracks()
    }

    private fun selectAudioTrackView(selectedView: View) {
        audioTrackViews?.forEach { trackItemView: TrackItemView -> trackItemView.isChecked = (trackItemView == selectedView) }
        reportSelectedTracks()
    }

    private fun animateVisibility(shouldShow: Boolean) {
        if (shouldShow) visibility = View.VISIBLE
        // A hidden overlay stops taking clicks. The end listener sets the final visibility after
        // the 300 ms fade, so a closing overlay fades out before it is gone.
        isClickable = shouldShow

        val targetAlpha = if (shouldShow) 1f else 0f
        animate().alpha(targetAlpha).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                clearAnimation()
                visibility = if (shouldShow) VISIBLE else GONE
            }
        })
    }

    /**
     * Fades the overlay in; the overlay hides itself again when its background or close button is
     * clicked.
     */
    fun show() {
        animateVisibility(true)
    }

    init {
        background = ColorDrawable(ContextCompat.getColor(context, R.color.contentOverlayColor))
        View.inflate(context, R.layout.media_track_selection_view, this)
        // Starting gone and fully transparent makes the first show fade in from zero.
        visibility = View.GONE
        alpha = 0f
        findViewById<ImageView>(ViewIds.close_button).setOnClickListener {
            animateVisibility(false)
        }
        // Clicks on the background around the rows close the overlay; the rows have their own
        // listeners.
        setOnClickListener {
            animateVisibility(false)
        }
    }
}
