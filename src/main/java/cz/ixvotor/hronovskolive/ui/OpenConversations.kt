/*
 * Handler object that delegates each invocation to AppState.openConversations.
 */
package cz.ixvotor.hronovskolive.ui

internal class OpenConversations(
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        state.openConversations()
    }
}
