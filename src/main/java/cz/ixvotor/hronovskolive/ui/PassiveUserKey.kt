/*
 * Builds the lazy-list key for a passive user.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

internal object PassiveUserKey : (AdminUser) -> Any {
    /**
     * For example, id 42 gives "p42", which stays distinct from ActiveUserKey's "a42".
     */
    override fun invoke(it: AdminUser): String = "p${it.id}"
}
