package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

class ActiveNicknameComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Each item is cast to AdminUser; any other type throws ClassCastException.
        return comparator.compare((a as AdminUser).nickname, (b as AdminUser).nickname)
    }}
