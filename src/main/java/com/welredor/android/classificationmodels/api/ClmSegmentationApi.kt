/*
 * Declares a Retrofit service whose one suspend call posts a segmentation request and returns the
 * decoded segmentation response.
 */
package com.welredor.android.classificationmodels.api

import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ClmSegmentationApi {

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root.
     */
    @POST("/clm/v1/segment")
    suspend fun getClassificationModelSegments(
        @Body clmSegmentationRequest: ClmSegmentationRequest
    ): ClmSegmentationResponse
}
