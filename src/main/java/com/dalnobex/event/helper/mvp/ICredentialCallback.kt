package com.dalnobex.event.helper.mvp

/**
 * What a screen does when the server rejects its session (401, 403, 503) or its edition (205).
 */
interface ICredentialCallback {

    fun forceLogOut(message: String?)

    fun navigateToExSelectionAffinity()
}
