/*
 * Failed server response with optional code and message; statusString is always "Failed".
 */
package com.welredor.android.debug

data class Error(
    val code: Int?,
    val message: String
) : ServerResponse {

    override val statusString: String = "Failed"
}
