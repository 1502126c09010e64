/*
 * Dagger wiring for the login hub. The module holds the screen's view, actions, dependencies and
 * scope, and the subcomponent injects the presenter built from them into LoginActivity.
 */
package app.norvator.tv.norvator.login.di

import app.norvator.tv.norvator.base.ScreenDependencies
import app.norvator.tv.norvator.login.LoginPresenter
import app.norvator.tv.norvator.login.LoginPresenterImpl
import app.norvator.tv.norvator.login.LoginView
import app.norvator.tv.norvator.login.actions.LoginActions
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import kotlinx.coroutines.CoroutineScope

/**
 * The login hub's objects, for one login screen.
 */
@Module
class LoginModule(
    private val view: LoginView,
    private val actions: LoginActions,
    private val dependencies: ScreenDependencies,
    private val scope: CoroutineScope
) {
    /**
     * The binding is unscoped, so each injection builds a new presenter; the screen's activity
     * serves as its Context.
     */
    @Provides
    fun presenter(): LoginPresenter = LoginPresenterImpl(view, actions, dependencies.dataProvider, scope, dependencies.activity)
}

@Subcomponent(modules = [LoginModule::class])
interface LoginComponent {
    fun inject(activity: app.norvator.tv.norvator.login.LoginActivity)
}
