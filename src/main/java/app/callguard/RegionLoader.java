package app.callguard;

import java.util.HashMap;
import java.util.Map;

/**
 * Region tables read by NumberClassifier.lookupLocation. Empty until DataLoader fills them from
 * the region.txt asset, so a lookup before that finds nothing.
 */
public final class RegionLoader {
    public static volatile boolean loaded = false;
    /** 7-digit mobile segments, ascending; each one listed on its own. */
    public static int[] segmentStarts = new int[0];
    /** Parallel to segmentStarts: the index into cityNames. */
    public static short[] segmentCodes = new short[0];
    public static String[] cityNames = new String[0];
    /** Landline area code without its leading 0 (010 → 10, 0755 → 755). */
    public static Map<Integer, String> areaNames = new HashMap<>();

    private RegionLoader() {
    }

    public static String formatRegion(String region) {
        return region == null ? "" : region.trim();
    }
}
