package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.AdminUser

class NicknameComparatorA<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Each item is cast to AdminUser; any other type throws ClassCastException.
        return comparator.compare((o as AdminUser).nickname, (o1 as AdminUser).nickname)
    }}
