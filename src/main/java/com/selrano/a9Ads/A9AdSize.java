/*
 * Describes the ad sizes that A9 bid requests are built from: each A9AdSize carries a size key
 * string, width, height, slot id and an optional image resource id. Four shared default instances
 * override getAdSize to return the matching library constants. byString and byAdSize look sizes up
 * among these defaults, while byVideoSlotID creates a fresh video size on each call. The
 * interstitial slot id is a mutable static that A9AdEngine reads when an interstitial is
 * requested.
 */
package com.selrano.a9Ads;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad sizes for the Amazon data
 */

public class A9AdSize {
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 480;
    public static final String SIZE_320X50 = "m320x50";
    public static final String SIZE_320X50_STICKY = "m320x50sticky";
    public static final String SIZE_728X90 = "m728x90";
    public static final String SIZE_300X250 = "m300x250";
    public static final String SIZE_VIDEO = "mVideo";
    public static final String UUID_DEFAULT = "slot UID";

    // A9 UUID
    protected static String INTERSTITIAL_UUID = "interstitial";

    public static void setInterstitialUUid(String interstitialUUid) {
        INTERSTITIAL_UUID = interstitialUUid;
    }
    /**
     * Default sizes supported by AD server.
     */

    static public final A9AdSize BANNER = new A9AdSize(SIZE_320X50, 320, 50, UUID_DEFAULT) {
        @Override
        public AdSize getAdSize() {
            return AdSize.BANNER;
        }
    };

    static public final A9AdSize STICKY_BANNER = new A9AdSize(SIZE_320X50_STICKY, 320, 50, UUID_DEFAULT) {
        @Override
        public AdSize getAdSize() {
            return AdSize.BANNER;
        }
    };

    static public final A9AdSize MEDIUM_RECTANGLE = new A9AdSize(SIZE_300X250, 300, 250, UUID_DEFAULT) {
        @Override
        public AdSize getAdSize() {
            return AdSize.MEDIUM_RECTANGLE;
        }
    };

    static public final A9AdSize LEADERBOARD = new A9AdSize(SIZE_728X90, 728, 90, UUID_DEFAULT) {
        @Override
        public AdSize getAdSize() {
            return AdSize.LEADERBOARD;
        }
    };

    /**
     * Lookup table for byString; the double-brace form makes it an anonymous ArrayList subclass,
     * which is why getDefaultValues can cast it to ArrayList.
     */
    protected static final List<A9AdSize> defaultValues = new ArrayList<A9AdSize>() {{
        add(BANNER);
        add(STICKY_BANNER);
        add(MEDIUM_RECTANGLE);
        add(LEADERBOARD);
    }};

    private String name;
    private String stringVal;
    private int widthVal;
    private int heightVal;
    private String adSlotUid;
    private int defaultImageResourceId;

    public static ArrayList<A9AdSize> getDefaultValues() {
        // Returns the shared list itself, so changes a caller makes to it also change what
        // byString finds.
        return (ArrayList<A9AdSize>) defaultValues;
    }

    public static A9AdSize byString(String string) {
        // Matching ignores case and every non-digit, then requires the sticky flag to agree:
        // m320x50sticky gives 32050 with sticky true and returns STICKY_BANNER, while 320x50
        // returns BANNER. Input must be non-null; unmatched input returns null.
        boolean sticky = string.toLowerCase().contains("sticky");
        string = string.toLowerCase().replaceAll("[^0-9]", "");
        for (A9AdSize adSize : defaultValues) {
            String adSizeString = adSize.getStringVal().toLowerCase().replaceAll("[^0-9]", "");
            if (adSizeString.equals(string) && adSize.getStringVal().toLowerCase().contains("sticky") == sticky) {
                return adSize;
            }
        }

        return null;
    }

    public static A9AdSize byAdSize(AdSize adSize, Boolean isSticky) {
        if (adSize == null) {
            return null;
        }
        A9AdSize adSizeDto = null;
        if (adSize == AdSize.BANNER) {
            // isSticky is unboxed only for the banner case, so it may be null for other sizes but
            // not for a banner.
            if (isSticky) {
                adSizeDto = STICKY_BANNER;
            } else {
                adSizeDto = BANNER;
            }
        } else if (adSize == AdSize.MEDIUM_RECTANGLE) {
            adSizeDto = MEDIUM_RECTANGLE;
        } else if (adSize == AdSize.LEADERBOARD) {
            adSizeDto = LEADERBOARD;
        }
        // A default whose slot id is still the placeholder counts as unconfigured and yields null,
        // as does any AdSize other than the three library constants compared by reference.
        if (adSizeDto == null || adSizeDto.getAdSlotUid().equals(UUID_DEFAULT)) {
            return null;
        }
        return adSizeDto;
    }

    public static A9AdSize byVideoSlotID(String adSlotUid) {
        A9AdSize adSize = null;
        // A null or empty slot id gives null; otherwise a new 640x480 video size is built on each
        // call.
        if (adSlotUid != null && adSlotUid.length() != 0)
            adSize = new A9AdSize(SIZE_VIDEO, VIDEO_WIDTH, VIDEO_HEIGHT, adSlotUid);
        return adSize;
    }

    /**
     * @return the default size with the smallest width.
     */
    public static A9AdSize smallestWidth() {
        // Of the defaults' widths 320, 320, 300 and 728, the 300-wide rectangle is smallest.
        return MEDIUM_RECTANGLE;
    }

    A9AdSize(String stringVal, int widthVal, int heightVal, String adSlotUid) {
        // Defaults the image resource id to 0.
        this(stringVal, widthVal, heightVal, adSlotUid, 0);
    }

    A9AdSize(String stringVal, int widthVal, int heightVal, String adSlotUid, int defaultImageResourceId) {
        this.stringVal = stringVal;
        this.widthVal = widthVal;
        this.heightVal = heightVal;
        this.adSlotUid = adSlotUid;
        this.defaultImageResourceId = defaultImageResourceId;
    }

    public A9AdSize setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        // Falls back to width X height, for example 320X50, and stores it, so the fallback sticks
        // until setName replaces it.
        if (name == null || this.name.isEmpty()) {
            this.name = String.valueOf(widthVal) + "X" + String.valueOf(heightVal);
        }

        return name;
    }

    public AdSize getAdSize() {
        // Plain instances build a new AdSize from their dimensions; the defaults return library
        // constants instead.
        return new AdSize(this.widthVal, this.heightVal);
    }

    public String getStringVal() {
        return stringVal;
    }

    public int getWidthVal() {
        return widthVal;
    }

    public int getHeightVal() {
        return heightVal;
    }

    public void setHeightVal(int heightVal) {
        // Height takes part in equals and hashCode, so changing it on an instance held in a
        // hash-based collection leaves it filed under its old hash.
        this.heightVal = heightVal;
    }

    public String getAdSlotUid() {
        return adSlotUid;
    }

    public void setAdSlotUid(String adSlotUid) {
        // The defaults are shared statics, so setting their slot id changes it for every user of
        // that constant and lets byAdSize return it.
        this.adSlotUid = adSlotUid;
    }

    public int getDefaultImageResourceId() {
        return defaultImageResourceId;
    }

    public A9AdSize setDefaultIMageResourceId(int defaultImageResourceId) {
        this.defaultImageResourceId = defaultImageResourceId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        A9AdSize adSize = (A9AdSize) o;

        // Equality uses width, height and the size key only; slot id, name and image id are
        // ignored, so two video sizes with different slot ids are equal.
        if (getWidthVal() != adSize.getWidthVal()) return false;
        if (getHeightVal() != adSize.getHeightVal()) return false;
        return getStringVal() != null ? getStringVal().equals(adSize.getStringVal()) : adSize.getStringVal() == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        int result = getStringVal() != null ? getStringVal().hashCode() : 0;
        result = 31 * result + getWidthVal();
        result = 31 * result + getHeightVal();
        return result;
    }
}
