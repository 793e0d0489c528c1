/*
 * Holds private activation-tag keys for the GAM and Xandr ad servers.
 */
@file:JvmName("ActivationsKt")

package com.welredor.android.activations

private const val GAM_ACTIVATIONS_KEY = "dfp"

private const val XANDR_ACTIVATIONS_KEY = "appnexus_adserver"
