/*
 * Dagger component for the app-wide singletons built by ExApplicationModule. Each provision method
 * hands out an object from the graph. The two inject methods fill the fields of an activity and of
 * a banner view, which Dagger does not construct itself. plus builds a login subcomponent that
 * layers LoginModule's bindings over this graph.
 */
package app.norvator.tv.norvator

import android.app.Application
import app.norvator.tv.norvator.banner.BannerView
import app.norvator.tv.norvator.common.AppLifecycleListener
import app.norvator.tv.norvator.common.viewmodel.ViewStore
import app.norvator.tv.norvator.controllers.RecordingsController
import app.norvator.tv.norvator.controllers.RemindersController
import app.norvator.tv.norvator.core.settings.AppConfig
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.engagement.prompt.RedirectPolicy
import app.norvator.tv.norvator.login.di.LoginComponent
import app.norvator.tv.norvator.login.di.LoginModule
import app.norvator.tv.norvator.player.PlayerModule
import app.norvator.tv.norvator.playback.cast.CastController
import app.norvator.tv.norvator.playback.cast.CastSession
import app.norvator.tv.norvator.rent.RentSettings
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvguide.EpgConfiguration
import dagger.Component
import javax.inject.Singleton

/**
 * The app's object graph; Dagger generates DaggerExApplicationComponent from it.
 */
@Singleton
@Component(modules = [ExApplicationModule::class])
interface ExApplicationComponent {
    fun appContext(): Application
    fun dataProvider(): DataProvider
    /**
     * settings and appConfig have the same return type and no qualifier, so Dagger serves both
     * from the one AppConfig binding.
     */
    fun settings(): AppConfig
    fun appConfig(): AppConfig
    fun viewStore(): ViewStore
    fun lifecycleObserver(): AppLifecycleListener
    fun redirectPolicy(): RedirectPolicy
    fun rentSettings(): RentSettings
    fun translator(): Translator
    fun castController(): CastController
    fun castSession(): CastSession
    fun playerModule(): PlayerModule
    fun epgConfiguration(): EpgConfiguration
    fun recordingsController(): RecordingsController
    fun remindersController(): RemindersController

    /** Whether a saved login is asked for again when the app comes back to the foreground. */
    fun isLoginPromptEnabled(): Boolean = settings().isLoginPromptEnabled

    /** Whether the onboarding asks for the device's location. */
    val isLocationRequired: Boolean get() = settings().isLocationRequired

    fun inject(activity: TVApiMainActivity)
    fun inject(view: BannerView)
    /**
     * The returned LoginComponent sees every binding of this graph plus those of LoginModule.
     */
    fun plus(module: LoginModule): LoginComponent
}
