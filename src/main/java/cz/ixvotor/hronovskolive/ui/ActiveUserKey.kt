/*
 * Builds the lazy-list key for an active user.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

internal object ActiveUserKey : (AdminUser) -> Any {
    /**
     * For example, id 42 gives "a42", which stays distinct from PassiveUserKey's "p42".
     */
    override fun invoke(it: AdminUser): String = "a${it.id}"
}
