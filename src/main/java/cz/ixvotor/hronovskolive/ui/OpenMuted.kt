/*
 * Handler object that delegates each invocation to AppState.openMuted.
 */
package cz.ixvotor.hronovskolive.ui

internal class OpenMuted(
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        state.openMuted()
    }
}
