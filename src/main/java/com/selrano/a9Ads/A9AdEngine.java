/*
 * Bridges the A9 bid SDK and publisher ad requests: each request method builds a DTBAdRequest from
 * one or more A9AdSize values, starts an asynchronous bid with loadAd, and handles the result in a
 * DTBAdCallback. On success the bid response becomes a PublisherAdRequest, its unbuilt builder, or
 * a video custom-params string. That result is then loaded into the given view or interstitial, or
 * handed back through AdLoadingEvents or AdBuilderEvents. On failure the error message is logged
 * and forwarded. initialize registers the key and SDK settings through AdRegistration, and the
 * interstitial methods read the shared slot id A9AdSize.INTERSTITIAL_UUID each time they build a
 * request.
 */
package com.selrano.a9Ads;

import android.content.Context;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields; every request creates its own DTBAdRequest and
 * callback, so concurrent calls share no loader state here.
 */
public class A9AdEngine {

    /**
     * Registers the app with A9 and applies the logging, testing and MRAID settings.
     *
     *
     * @param application_key
     * @param enableLogging
     * @param isTesting
     * @param dfpMRAIDpolicy
     * @param context
     */
    public static void initialize(String application_key, boolean enableLogging, boolean isTesting, boolean dfpMRAIDpolicy, Context context) {
        // getInstance is called to register the key with the context; its return value is not
        // kept.
        AdRegistration.getInstance(application_key, context);
        AdRegistration.enableLogging(enableLogging);
        AdRegistration.enableTesting(isTesting);
        // The MRAID policy is only set when the flag is true, so passing false leaves whatever
        // policy the SDK already has.
        if (dfpMRAIDpolicy) {
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.DFP);
        }
    }

    /**
     * A9 Video Banner Fetch Request
     * Passes the response's custom params as one URL-encoded string.
     *
     *
     * @param adSize
     * @param adLoadingEvents
     */
    public static void generateVideoCustParams(A9AdSize adSize, final AdLoadingEvents adLoadingEvents) {
        // A null size is reported through onError without starting a request, so a caller with
        // events still hears back.
        if (adSize == null) {
            Log.e("AdError", "A9AdEngine: null adSize passed to generateVideoCustParams");
            if (adLoadingEvents != null)
                adLoadingEvents.onError("A9AdEngine: no video adSize provided");
        } else {
            DTBAdRequest adRequest = new DTBAdRequest();
            // Uses the video size variant so the bid is for a video slot; A9AdSize.byVideoSlotID
            // builds a 640x480 size for this.
            adRequest.setSizes(new DTBAdSize.DTBVideo(adSize.getWidthVal(), adSize.getHeightVal(), adSize.getAdSlotUid()));
            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("AdError", "Oops, loading A9 video ad has failed: " + adError.getMessage());
                    if (adLoadingEvents != null)
                        adLoadingEvents.onError(adError.getMessage());
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    // The params are joined as key=value pairs separated by &, but written in
                    // URL-encoded form (%3D and %26) so the whole string can sit inside one query
                    // value; for example {a=1, b=2} gives a%3D1%26b%3D2, with pair order following
                    // the map's iteration order.
                    Map<String, String> customParams = adResponse.getDefaultVideoAdsRequestCustomParams();
                    StringBuilder stringBldr = new StringBuilder();
                    if (customParams.size() > 0) {
                        for (String key : customParams.keySet()) {
                            stringBldr.append(key + "%3D" + customParams.get(key) + "%26");
                        }
                        // Removes the trailing %26 (three characters) left after the last pair; it
                        // runs only when at least one pair was appended, so an empty map yields an
                        // empty string instead of a negative delete range.
                        stringBldr.delete(stringBldr.length() - 3, stringBldr.length());
                    }
                    if (adLoadingEvents != null)
                        adLoadingEvents.onSuccess(stringBldr.toString());
                }
            });
        }
    }

    /**
     * A9 Banner Fetch Request
     *
     * @param adView
     * @param adSize
     * @param adLoadingEvents
     */
    public static void generateAdRequestStatic(final PublisherAdView adView, final A9AdSize adSize, final AdLoadingEvents adLoadingEvents) {
        DTBAdRequest adRequest = new DTBAdRequest();
        // getName may store a default of width X height, for example 320X50, on the size object;
        // it is read up front so the failure log can name the slot. A non-null adSize is required.
        final String adName = adSize.getName();
        adRequest.setSizes(new DTBAdSize(adSize.getWidthVal(), adSize.getHeightVal(), adSize.getAdSlotUid()));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad " + adName + " has failed: " + adError.getMessage());
                if (adLoadingEvents != null)
                    adLoadingEvents.onError(adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                // The bid's targeting is copied into a fresh publisher request and loaded into the
                // view; onSuccess then receives the bid id, not the ad, right after loadAd is
                // issued.
                PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(adResponse).build();
                adView.loadAd(adRequest);
                if (adLoadingEvents != null)
                    adLoadingEvents.onSuccess(adResponse.getBidId());
            }
        });
    }

    /**
     * A9 Banner Fetch Request
     *
     * @param adView
     * @param adSizes
     * @param adLoadingEvents
     */
    public static void generateAdRequestStatic(final PublisherAdView adView, final List<A9AdSize> adSizes, final AdLoadingEvents adLoadingEvents) {
        // Delegates with no extra targeting pairs.
        generateAdRequestStatic(adView, adSizes, null, adLoadingEvents);
    }

    /**
     * A9 Banner Fetch Request
     *
     * @param adView
     * @param adSizes
     * @param customTargetParams
     * @param adLoadingEvents
     */
    public static void generateAdRequestStatic(final PublisherAdView adView, final List<A9AdSize> adSizes, final List<Map.Entry<String, String>> customTargetParams, final AdLoadingEvents adLoadingEvents) {
        DTBAdRequest adRequest = new DTBAdRequest();
        List<DTBAdSize> sizes = new ArrayList<>();

        // Each size becomes one DTBAdSize in the same request, so a single bid call covers several
        // slots; an empty list produces a request with no sizes.
        for (int i = 0; i < adSizes.size(); i++) {
            A9AdSize adSize = adSizes.get(i);
            sizes.add(new DTBAdSize(adSize.getWidthVal(), adSize.getHeightVal(), adSize.getAdSlotUid()));
        }

        adRequest.setSizes(sizes.toArray(new DTBAdSize[sizes.size()]));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad has failed: " + adError.getMessage());
                if (adLoadingEvents != null)
                    adLoadingEvents.onError(adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                PublisherAdRequest.Builder builder = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(adResponse);
                // Extra key/value pairs are added on top of the bid targeting in the same request;
                // a null or empty list adds nothing.
                if (customTargetParams != null && customTargetParams.size() > 0) {
                    for (Map.Entry<String, String> custParm : customTargetParams) {
                        builder.addCustomTargeting(custParm.getKey(), custParm.getValue());
                    }
                }

                PublisherAdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
                if (adLoadingEvents != null)
                    adLoadingEvents.onSuccess(adResponse.getBidId());

            }
        });
    }

    /**
     * A9 Banner Fetch Request
     * This request use for shared ad object with A9 but not load object here.
     *
     * @param adSize
     * @param adBuilderEvents
     */
    public static void generateAdRequestStatic(final A9AdSize adSize, final AdBuilderEvents adBuilderEvents) {
        // Wraps the single size in a list and reuses the list overload.
        List<A9AdSize> adSizes = new ArrayList<>();
        adSizes.add(adSize);
        generateAdRequestStatic(adSizes, adBuilderEvents);
    }

    /**
     * A9 Banner Fetch Request
     * This request use for shared ad object with A9 but not load object here.
     *
     * @param adSizes
     * @param adBuilderEvents
     */
    public static void generateAdRequestStatic(final List<A9AdSize> adSizes, final AdBuilderEvents adBuilderEvents) {
        // Unlike the view overloads, adBuilderEvents is called without a null check, so a non-null
        // listener is required.
        DTBAdRequest adRequest = new DTBAdRequest();
        List<DTBAdSize> sizes = new ArrayList<>();

        for (A9AdSize adSize : adSizes) {
            sizes.add(new DTBAdSize(adSize.getWidthVal(), adSize.getHeightVal(), adSize.getAdSlotUid()));
        }

        adRequest.setSizes(sizes.toArray(new DTBAdSize[sizes.size()]));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad has failed: " + adError.getMessage());
                adBuilderEvents.onError(adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                // The builder is returned unbuilt so the caller can add its own targeting and
                // choose which ad object loads it.
                PublisherAdRequest.Builder builder = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(adResponse);
                adBuilderEvents.onSuccess(builder);
            }
        });
    }

    /**
     *
     * @param publisherInterstitialAd
     */
    public static void requestInterstitialAd(final PublisherInterstitialAd publisherInterstitialAd) {
        DTBAdLoader adRequest = new DTBAdRequest();
        // interstitial ad size with the A9 UUID
        adRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(A9AdSize.INTERSTITIAL_UUID));

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // handle ad failure
                Log.e("APP", "Failed to get the interstitial ad from Amazon" + adError.getMessage());
                // A failed bid still loads the interstitial, using a plain request with no A9
                // targeting, so the ad is requested without the bid.
                publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // On success the bid targeting is applied to the interstitial's request.
                PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build();
                publisherInterstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     *
     * @param publisherInterstitialAd
     * @param adLisener
     */
    public static void requestInterstitialAd(final PublisherInterstitialAd publisherInterstitialAd, final A9AdListener.OnAdEvents adLisener) {
        // Starts as a listener that forwards only to adLisener; it is replaced below when the
        // interstitial already has a listener.
        A9AdListener myCustomAdListener = new A9AdListener().setA9AdListener(adLisener);

        // With a listener already set, each event goes first to that existing listener and then to
        // adLisener, so the caller's earlier listener keeps working. Calling this again on the
        // same ad wraps the listener from the previous call, so both adLisener instances keep
        // receiving events.
        if (publisherInterstitialAd.getAdListener() != null) {
            final AdListener adListener = publisherInterstitialAd.getAdListener();
            myCustomAdListener = new A9AdListener().setA9AdListener(new A9AdListener.OnAdEvents() {
                @Override
                public void onAdClosed() {
                    adListener.onAdClosed();
                    adLisener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adListener.onAdFailedToLoad(i);
                    adLisener.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    adListener.onAdLeftApplication();
                    adLisener.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    adListener.onAdOpened();
                    adLisener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    adListener.onAdLoaded();
                    adLisener.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    adListener.onAdClicked();
                    adLisener.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    adListener.onAdImpression();
                    adLisener.onAdImpression();
                }
            });
        }

        // The combined listener is set before the bid starts, so it is in place when either
        // callback below calls loadAd.
        publisherInterstitialAd.setAdListener(myCustomAdListener);

        DTBAdLoader adRequest = new DTBAdRequest();
        // interstitial ad size with the A9 UUID
        adRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(A9AdSize.INTERSTITIAL_UUID));

        // Same bid flow as the one-argument overload: a failed bid still loads an untargeted
        // request.
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // handle ad failure
                Log.e("APP", "Failed to get the interstitial ad from Amazon" + adError.getMessage());
                publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build();
                publisherInterstitialAd.loadAd(adRequest);
            }
        });
    }

}
