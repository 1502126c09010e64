/*
 * Hosts the GDPR consent flow as fragments and acts as the GdprView those screens call back into.
 * The start step is created with an icon string chosen by the BackButtonType read from the intent.
 * Consent details are opened by id. close saves the consents through the view model, returns
 * RESULT_OK and finishes. Each screen change replaces the container's fragment and is recorded on
 * the back stack.
 */
package app.norvator.tv.norvator.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import app.norvator.tv.norvator.common.ActivityStoreProvider
import app.norvator.tv.norvator.common.ViewModelFactories
import app.norvator.tv.norvator.gdpr.consents.ConsentStepFactory
import app.norvator.tv.norvator.gdpr.detail.ConsentDetailFactory
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import nl.wellaria.tnd.R

class GdprConfigureActivity : AppCompatActivity(), GdprView, TrackedScreen {

    /**
     * A missing extra reads as 0, which maps to POPUP.
     */
    private val sourceLazy = lazy { BackButtonType.fromRawValue(intent.getIntExtra(kBackButton, 0)) }
    /**
     * The view model is scoped to this activity's store and built by the shared factory.
     */
    private val viewModelLazy =
        ViewModelLazy(GdprViewModel::class, ActivityStoreProvider(this), ViewModelFactories.factory)

    private val source by sourceLazy
    private val viewModel by viewModelLazy

    override fun showStartScreen() {
        showFragment(ConsentStepFactory.create(source.icon))
    }

    override fun close() {
        viewModel.saveConsents()
        setResult(RESULT_OK)
        finish()
    }

    override fun showConsentDetail(consentId: String) {
        showFragment(ConsentDetailFactory.create(consentId))
    }

    private fun showFragment(fragment: Fragment) {
        // Every replacement is added to the back stack, so popping the stack restores the previous
        // fragment.
        supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit()
    }

    /**
     * Back never pops one screen here. With an empty stack the start screen is shown again;
     * otherwise the consents are saved and the activity closes.
     */
    override fun onBackPressed() {
        if (!FragmentStackUtils.hasFragmentOnStack(supportFragmentManager)) {
            showStartScreen()
        } else {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gdpr_configure_activity)
        // Runs only on first creation; after recreation the fragment manager restores the current
        // fragment.
        if (savedInstanceState == null) {
            showStartScreen()
        }
    }

    override fun getTrackingParams(): Map<String, String> {
        return super.getTrackingParams()
    }

    override fun getPageName(): String = ""

    companion object {
        /**
         * Stores the raw value of the type, which fromRawValue turns back into the enum.
         */
        fun createIntent(context: Context, source: BackButtonType) =
            Intent(context, GdprConfigureActivity::class.java).apply {
                putExtra(kBackButton, source.rawValue)
            }

        private const val kBackButton = "backButton"
    }

    enum class BackButtonType(val rawValue: Int) {
        POPUP(0), SETTINGS(1);

        /**
         * This string is passed to the consent start step as its icon.
         */
        val icon: String
            get() {
                return when (this) {
                    POPUP -> "e953"
                    SETTINGS -> "e91b"
                }
            }

        companion object {
            /**
             * Any unknown value falls back to POPUP, the same as 0.
             */
            fun fromRawValue(rawValue: Int) = when (rawValue) {
                0 -> POPUP
                1 -> SETTINGS
                else -> POPUP
            }
        }
    }
}
