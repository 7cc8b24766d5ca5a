/*
 * Turns an index into the content type of the item stored at that index.
 */
package cz.ixvotor.hronovskolive.ui

class FirstListContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any?  {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
