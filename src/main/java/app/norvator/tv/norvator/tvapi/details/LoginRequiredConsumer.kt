/*
 * Listens for authentication state and opens the login screen in the given activity only when
 * login is required.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Activity
import app.norvator.tv.norvator.common.AuthState
import app.norvator.tv.norvator.tvapi.utils.AuthNavigator
import io.reactivex.functions.Consumer

internal class LoginRequiredConsumer(private val activity: Activity) : Consumer<AuthState> {

    override fun accept(t: AuthState?) {
        // Null and every other state are ignored.
        if (t == AuthState.LoginRequiredState) {
            AuthNavigator.navigateToLogin(activity)
        }
    }
}
