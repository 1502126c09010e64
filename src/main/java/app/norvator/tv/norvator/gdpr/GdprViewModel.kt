/*
 * Builds the consent list from the provisioned options, overlays answers held in memory, and saves
 * them to a preferences file and to the server.
 */
package app.norvator.tv.norvator.gdpr

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The user's consents: what the server asks for, and the answers, kept on the device and on the
 * server.
 */
class GdprViewModel : ViewModel() {

    /**
     * Answers changed on this screen, by consent id; they take precedence over saved answers and
     * opt-in defaults, and are lost with the ViewModel unless saved.
     */
    private val answers = HashMap<String, Boolean>()

    /** The consents with the user's current answers; an unanswered one follows its opt-in. */
    fun consents(): List<Consent> = ExApplication.dataProvider.serverParams().consent?.options.orEmpty().map { option ->
        Consent(option.label, option.id, option.setting, option.textLabel, option.optIn, option.optOutConfirmLabel,
            answers[option.id] ?: prefs.getBoolean(option.id, option.optIn))
    }

    fun setAllowed(consentId: String, allowed: Boolean) {
        answers[consentId] = allowed
    }

    /**
     * Saves every consent's current value, changed or not; with no provisioned consent the map is
     * empty.
     */
    fun saveConsents() = keep(consents().associate { it.id to it.isAllowed })

    companion object {
        const val PREFS = "consents"

        private val prefs get() = ExApplication.component.appContext().getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)

        /** Keeps the answers on the device and on the server. */
        fun keep(answers: Map<String, Boolean>) {
            // The device copy is written first, so it holds even if the server call fails.
            keepOnDevice(answers)
            // GlobalScope keeps the server call alive after the screen closes; its result is not
            // checked.
            GlobalScope.launch(Dispatchers.Main) { ExApplication.dataProvider.tvApi().setConsents(answers) }
        }

        fun keepOnDevice(answers: Map<String, Boolean>) {
            val editor = prefs.edit()
            answers.forEach { (id, allowed) -> editor.putBoolean(id, allowed) }
            editor.apply()
        }
    }
}
