package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

class PassiveNicknameComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Orders by nickname alone; non-AdminUser items throw ClassCastException here.
        return comparator.compare((a as AdminUser).nickname, (b as AdminUser).nickname)
    }
}
