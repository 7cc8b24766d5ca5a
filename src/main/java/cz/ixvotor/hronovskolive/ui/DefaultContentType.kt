/*
 * Supplies a function that gives every item a null content type.
 */
package cz.ixvotor.hronovskolive.ui

private object DefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
