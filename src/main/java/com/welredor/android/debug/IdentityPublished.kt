/*
 * Records a published identity as a debug action, holding the server's response with alias, tag
 * and time.
 */
package com.welredor.android.debug

import java.util.Date

data class IdentityPublished(
    override val tag: String,
    override val alias: String,
    override val priority: Int?,
    override val time: Date,
    val serverResponse: ServerResponse
) : Identify
