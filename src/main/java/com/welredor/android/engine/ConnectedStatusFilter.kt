/*
 * Predicate accepting every connectivity status except NOT_CONNECTED, so any other status counts
 * as connected.
 */
package com.welredor.android.engine

import com.welredor.android.network.NetworkConnectivityProvider

private object ConnectedStatusFilter : (NetworkConnectivityProvider.Status) -> Boolean {
    override fun invoke(value: NetworkConnectivityProvider.Status): Boolean {
        return value != NetworkConnectivityProvider.Status.NOT_CONNECTED
    }
}
