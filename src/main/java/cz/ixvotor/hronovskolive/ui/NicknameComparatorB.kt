package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

class NicknameComparatorB<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Orders by nickname alone; non-AdminUser items throw ClassCastException here.
        return comparator.compare((o as AdminUser).nickname, (o1 as AdminUser).nickname)
    }
}
