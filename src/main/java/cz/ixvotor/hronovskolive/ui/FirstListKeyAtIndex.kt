/*
 * Gives the stable list key for the AdminUser at an index by applying the key function.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

class FirstListKeyAtIndex(
    private val key: (AdminUser) -> Any,
    private val items: List<AdminUser>
) : (Int) -> Any  {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
