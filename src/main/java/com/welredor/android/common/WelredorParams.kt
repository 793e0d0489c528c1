/*
 * Requires implementers to supply value-based equality, hashing and string rendering.
 */
package com.welredor.android.common

interface WelredorParams {
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
    override fun toString(): String
}
