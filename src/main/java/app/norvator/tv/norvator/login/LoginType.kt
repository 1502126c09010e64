/*
 * Matches the names in the provisioning answer to login types and gives each type a label for
 * display.
 */
package app.norvator.tv.norvator.login

/**
 * A way to log in, by the name the provisioning lists it under.
 */
enum class LoginType(val typeName: String, val label: String) {
    PASSWORD("password", "User name and password"),
    PAIRING_CODE("pairingCode", "TV box code"),
    SMS("sms", "Phone number"),
    SSO("sso", "Your provider's account"),
    QR("qr", "Scan the code on your TV"),
    FREE_REGISTRATION("freeRegistration", "Register for free");

    /**
     * The label is what an ArrayAdapter shows, since the adapter displays toString.
     */
    override fun toString() = label

    companion object {
        /** Unknown names are left out. */
        fun fromNames(names: List<String>?): List<LoginType> = names.orEmpty().mapNotNull { name -> values().firstOrNull { it.typeName == name } }
    }
}
