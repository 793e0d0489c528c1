/*
 * Converts a segmentation response that may be null into activations. A null response or a missing
 * list becomes an empty list, never null.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse

internal fun ClmSegmentationResponse?.toClmActivations(): ClassificationModelActivations {
    return ClassificationModelActivations(
        gamActivations = this?.gam.orEmpty(),
        xandrActivations = this?.xandrSsp.orEmpty(),
    )
}
