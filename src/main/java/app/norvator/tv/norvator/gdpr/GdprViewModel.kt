package app.norvator.tv.norvator.gdpr

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.Consent

/**
 * The user's consents: what the server asks for, and the answers, kept on the device.
 */
class GdprViewModel : ViewModel() {

    private val prefs = ExApplication.component.appContext().getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)
    private val answers = HashMap<String, Boolean>()

    /** The consents with the user's current answers; an unanswered one follows its opt-in. */
    fun consents(): List<Consent> = ExApplication.dataProvider.serverParams().consent?.options.orEmpty().map { option ->
        Consent(option.label, option.id, option.setting, option.textLabel, option.optIn, option.optOutConfirmLabel,
            answers[option.id] ?: prefs.getBoolean(option.id, option.optIn))
    }

    fun setAllowed(consentId: String, allowed: Boolean) {
        answers[consentId] = allowed
    }

    fun saveConsents() {
        val editor = prefs.edit()
        answers.forEach { (id, allowed) -> editor.putBoolean(id, allowed) }
        editor.apply()
    }

    companion object {
        const val PREFS = "consents"
    }
}
