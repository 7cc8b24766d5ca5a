/*
 * Supplies a function that gives every item a null key.
 */
package cz.ixvotor.hronovskolive.ui

private object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
