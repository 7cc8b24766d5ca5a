/*
 * Wraps the admin-opening callback as a function object that forwards each call.
 */
package cz.ixvotor.hronovskolive.ui

internal class ViceScreenOpenAdmin(private val onOpenAdmin: () -> Unit) : () -> Unit {
    override fun invoke() {
        onOpenAdmin()
    }
}
