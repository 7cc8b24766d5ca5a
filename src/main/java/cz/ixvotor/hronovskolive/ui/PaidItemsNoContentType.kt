/*
 * Content-type function that returns null for every item it gets.
 */
package cz.ixvotor.hronovskolive.ui

object PaidItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
