/*
 * Wraps one option as a click callback that passes it to onPick.
 */
package cz.ixvotor.hronovskolive.ui

internal class StatusPickerItemClick(
    private val onPick: (String) -> kotlin.Unit,
    private val opt: String
) : () -> Unit {
    override fun invoke() {
        onPick(opt)
    }
}
