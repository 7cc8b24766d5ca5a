package cz.ixvotor.hronovskolive.ui

class PaidItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Maps a list position to the key of the item there, so i must be a valid index into items.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
