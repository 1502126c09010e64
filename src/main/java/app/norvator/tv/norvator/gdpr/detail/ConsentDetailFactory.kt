/*
 * Shows the label and text of one consent. It looks the consent up by id in the same
 * activity-scoped GdprViewModel the consent list uses, so both screens see the same consents. The
 * id comes from the arguments that create puts in the fragment.
 */
package app.norvator.tv.norvator.gdpr.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.gdpr.GdprViewModel

object ConsentDetailFactory {
    fun create(consentId: String): Fragment = ConsentDetailFragment().apply { arguments = Bundle().apply { putString(ARG_ID, consentId) } }

    internal const val ARG_ID = "consentId"
}

/**
 * What one consent is about.
 */
class ConsentDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val id = requireArguments().getString(ConsentDetailFactory.ARG_ID)
        val consent = ViewModelProvider(requireActivity())[GdprViewModel::class.java].consents().firstOrNull { it.id == id }
        return TextView(requireContext()).apply {
            setPadding(32, 32, 32, 32)
            val translator = ExApplication.dataProvider.translator()
            // With no id, or no consent with that id, the text is empty. Otherwise the translated
            // label and the translated text are separated by a blank line.
            text = consent?.let { "${translator.translate(it.label)}\n\n${translator.translate(it.textLabel)}" }.orEmpty()
        }
    }
}
