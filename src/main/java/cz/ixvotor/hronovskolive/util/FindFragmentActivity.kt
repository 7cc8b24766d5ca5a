/*
 * Walks baseContext links outward until it meets a FragmentActivity, and returns null if the chain
 * ends first.
 */
package cz.ixvotor.hronovskolive.util

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity

/** Najde FragmentActivity v hierarchii ContextWrapperů — BiometricPrompt ji potřebuje. */
fun Context.findFragmentActivity(): FragmentActivity? {
    var c: Context? = this
    // The loop stops at the first context that is not a wrapper.
    while (c is ContextWrapper) {
        if (c is FragmentActivity) return c
        c = c.baseContext
    }
    return null
}
