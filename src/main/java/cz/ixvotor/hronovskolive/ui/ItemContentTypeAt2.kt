/*
 * Maps a list index to the content type of that item; out-of-range indexes throw.
 */
package cz.ixvotor.hronovskolive.ui

private class ItemContentTypeAt2(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
