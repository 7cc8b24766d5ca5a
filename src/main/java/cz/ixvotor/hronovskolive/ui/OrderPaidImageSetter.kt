/*
 * Writes each string it receives into slot i of the shared image list, so i must lie within the
 * list's size.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

class OrderPaidImageSetter(
    private val images: SnapshotStateList<String>,
    private val i: Int
) : (String) -> Unit {
    override fun invoke(s: String) {
        images[i] = s
    }
}
