/*
 * Turns a per-item key function into a key lookup by list index.
 */
package cz.ixvotor.hronovskolive.ui

class ItemKeyOf(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
