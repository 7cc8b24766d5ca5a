/*
 * Checks whether the device can use weak or strong biometrics and runs the system prompt for admin
 * sign-in. canAuthenticate and statusMessage query BiometricManager with the same authenticator
 * set, so at any moment a null message matches a true result. authenticate needs a
 * FragmentActivity and runs its callbacks on the main executor. Success goes to onSuccess, and
 * every error goes to onFallback.
 */
package cz.ixvotor.hronovskolive.util

import android.content.Context

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object BiometricAuth {
    /**
     * With either strength accepted, a device with only weak biometrics still passes.
     */
    private const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.BIOMETRIC_STRONG

    fun canAuthenticate(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    fun statusMessage(context: Context): String? =
        when (BiometricManager.from(context).canAuthenticate(AUTHENTICATORS)) {
            BiometricManager.BIOMETRIC_SUCCESS -> null
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "V telefonu nemáš uložený otisk prstu."
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "Zařízení nemá čtečku otisků."
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> "Biometrika vyžaduje aktualizaci zabezpečení."
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "Čtečka otisků je momentálně nedostupná."
            else -> "Otisk prstu není momentálně dostupný."
        }

    /** Otevře systémový biometrický prompt. onFallback = uživatel přepnul na heslo / chyba. */
    fun authenticate(activity: FragmentActivity, onSuccess: () -> Unit, onFallback: () -> Unit) {
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            // Tapping the negative button also arrives here as an error, so it leads to the
            // password fallback. Rejected fingerprints keep the prompt open and reach neither
            // callback.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onFallback()
        })
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Admin přihlášení")
            .setSubtitle("Ověř se otiskem prstu")
            // Negativní tlačítko vede na přihlášení heslem.
            .setNegativeButtonText("Použít heslo")
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        prompt.authenticate(info)
    }
}
