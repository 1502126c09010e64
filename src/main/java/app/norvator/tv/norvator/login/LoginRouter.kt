/*
 * Maps each login type to the activity that performs it.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.login.freeRegistration.FreeRegistrationWebViewActivity
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.login.qr.QRScanningActivity

/**
 * The screen that performs each way of logging in.
 */
class LoginRouter {
    /**
     * The when has no else branch, so adding a LoginType stops this from compiling until the new
     * type is given a screen here.
     */
    fun getActivityFor(type: LoginType): Class<*> = when (type) {
        LoginType.PASSWORD -> PassLoginActivity::class.java
        LoginType.PAIRING_CODE -> DigitLoginActivity::class.java
        LoginType.SMS -> SmsLoginMsisdnActivity::class.java
        LoginType.SSO -> SSOLoginActivity::class.java
        LoginType.QR -> QRScanningActivity::class.java
        // reached through the server's offer (LoginPresenter.offerFreeRegistration)
        LoginType.FREE_REGISTRATION -> FreeRegistrationWebViewActivity::class.java
    }
}
