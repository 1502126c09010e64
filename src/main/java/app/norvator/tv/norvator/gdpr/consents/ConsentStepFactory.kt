/*
 * Builds the consent step of the privacy flow in code, with no layout file: an icon button on top,
 * one switch per consent from the activity's shared GdprViewModel, and a Done button. Each toggle
 * goes straight to the view model, so nothing is left to save when the step closes. Closing and
 * opening a consent's details go through the host activity, which must implement GdprView. The
 * icon travels in the fragment's arguments, so it is still there after the fragment is recreated.
 */
package app.norvator.tv.norvator.gdpr.consents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.gdpr.GdprView
import app.norvator.tv.norvator.gdpr.GdprViewModel
import tv.norvator.norvator_components.FontImageView

object ConsentStepFactory {
    /** The list of consents, under a back button with the icon [icon]. */
    fun create(icon: String): Fragment = ConsentStepFragment().apply { arguments = Bundle().apply { putString(ARG_ICON, icon) } }

    internal const val ARG_ICON = "icon"
}

/**
 * One switch per consent; a long press opens its details, Done saves and closes.
 */
class ConsentStepFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(requireActivity())[GdprViewModel::class.java]
        // The cast throws a ClassCastException if the hosting activity is not a GdprView.
        val view = requireActivity() as GdprView
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(FontImageView(context).apply {
                setFontIcon(requireArguments().getString(ConsentStepFactory.ARG_ICON).orEmpty())
                setOnClickListener { view.close() }
            })
            viewModel.consents().forEach { consent ->
                addView(Switch(context).apply {
                    text = ExApplication.dataProvider.translator().translate(consent.label)
                    isChecked = consent.isAllowed
                    // isChecked is set before the listener is attached, so showing the saved state
                    // never calls setAllowed.
                    setOnCheckedChangeListener { _, checked -> viewModel.setAllowed(consent.id, checked) }
                    // Returning true consumes the long press, so it does not also toggle the
                    // switch.
                    setOnLongClickListener { view.showConsentDetail(consent.id); true }
                })
            }
            addView(Button(context).apply {
                setText(nl.wellaria.tnd.R.string.done)
                setOnClickListener { view.close() }
            })
        }
    }
}
