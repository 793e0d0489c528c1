/*
 * Generic comparison helpers: a lexicographic list comparator and a maximum that tolerates null.
 */
package com.welredor.queryengine.state

import kotlin.comparisons.maxOf

fun <A> listComparator(elComp: Comparator<A>): Comparator<List<A>> =
    Comparator { l, r ->
        tailrec fun loop(l: List<A>, r: List<A>): Int =
            when {
                // A list that is a prefix of the other sorts first, so [1, 2] comes before [1, 2,
                // 3].
                l.isEmpty() -> if (r.isEmpty()) 0 else -1
                r.isEmpty() -> 1
                else -> {
                    val elemComp = elComp.compare(l.first(), r.first())
                    if (elemComp != 0) elemComp
                    else loop(l.drop(1), r.drop(1))
                }
            }

        if (l === r) 0 else loop(l, r)
    }

/**
 * Null counts as smallest: null.getMax(3) is 3, 3.getMax(null) is 3, and both null give null.
 */
public fun<K : Comparable<K>> K?.getMax(k1: K?): K? =
    if (this == null) k1 else k1?.let { maxOf(this, k1) } ?: this
