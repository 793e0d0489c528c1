/*
 * Singleton server response whose status string reports success.
 */
package com.welredor.android.debug

object Okay : ServerResponse {
    override val statusString: String = "Succeeded"
}
