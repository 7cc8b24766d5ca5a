/*
 * Maps a list index to the content type of that item.
 */
package cz.ixvotor.hronovskolive.ui

class PaidItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
