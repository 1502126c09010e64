package app.norvator.tv.norvator.model.tvapi.provision

/**
 * The provisioning's "authenticators" object.
 */
class AuthenticationMechanisms
