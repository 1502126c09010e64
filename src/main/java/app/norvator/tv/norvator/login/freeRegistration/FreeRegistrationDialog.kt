/*
 * Shows the free-registration offer as an alert built from the response stored in its arguments.
 * The presenter behind the Login button is set in code rather than stored in the arguments, so
 * setPresenter must be called before the dialog is shown.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.LoginPresenter
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import nl.wellaria.tnd.R

/**
 * Offers to register for free: opens the registration page, or goes back to the login choice.
 */
class FreeRegistrationDialog : DialogFragment() {

    /**
     * Not kept across recreation; while it is null, the Login button only closes the dialog.
     */
    private var presenter: LoginPresenter? = null

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing response leaves the page URL extra null.
        val response = requireArguments().getParcelable<FreeRegistrationResponse>(ARG_RESPONSE)
        // The page is started from the activity, not the fragment, so its result goes to the
        // activity's onActivityResult rather than this fragment's.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.free_registration_title)
            .setPositiveButton(R.string.free_registration_title) { _, _ ->
                // The page's id and secret come back to the login hub, which logs in with them
                requireActivity().startActivityForResult(Intent(requireContext(), FreeRegistrationWebViewActivity::class.java)
                    .putExtra("freeRegistrationUrl", response?.registrationUrl), LoginActivity.FREE_REGISTRATION_ACTIVITY)
            }
            .setNegativeButton(R.string.login) { _, _ -> presenter?.startLogin() }
            .create()
    }

    companion object {
        private const val ARG_RESPONSE = "freeRegistrationResponse"
        private const val ARG_BACK_FROM_BACKGROUND = "backFromBackground"

        /**
         * The response is parcelled into the arguments, so the dialog can rebuild its content
         * after recreation.
         */
        fun newInstance(response: FreeRegistrationResponse, backFromBackground: Boolean) = FreeRegistrationDialog().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_RESPONSE, response)
                putBoolean(ARG_BACK_FROM_BACKGROUND, backFromBackground)
            }
        }
    }
}
