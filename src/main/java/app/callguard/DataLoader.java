/*
 * Parses the region asset into a sorted array of mobile segments with name codes and a map of area
 * codes. It then publishes them through RegionLoader's static fields, setting loaded last. Because
 * the method is synchronized and checks loaded first, concurrent callers parse only once. A failed
 * read returns before anything is published, so loaded stays false and the next call tries again.
 */
package app.callguard;

import android.content.Context;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the region.txt asset into RegionLoader once per process. Each line is "key<TAB>name":
 * a 7-digit key starting with 1 is a mobile segment, a key starting with 0 an area code.
 */
public final class DataLoader {
    public static final DataLoader instance = new DataLoader();

    private DataLoader() {
    }

    public synchronized void ensureLoaded(Context ctx) {
        if (RegionLoader.loaded) return;
        // The TreeMap keeps keys ascending, so the arrays built below come out sorted.
        TreeMap<Integer, String> segments = new TreeMap<>();
        Map<Integer, String> areas = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("region.txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] parts = line.split("\t", 2);
                // Skips comment lines and lines without a tab.
                if (line.startsWith("#") || parts.length < 2) continue;
                String key = parts[0].trim();
                // For example, key "1380013" becomes segment 1380013, and key "0755" becomes area
                // 755. A non-numeric key throws and ends the whole load through the catch.
                if (key.startsWith("1") && key.length() == 7) segments.put(Integer.parseInt(key), parts[1]);
                else if (key.startsWith("0")) areas.put(Integer.parseInt(key.substring(1)), parts[1]);
            }
        } catch (Throwable e) {
            HashUtil.logWarning("读取归属地数据失败: ", e.getMessage(), "LanrodorRegion");
            return;
        }
        List<String> names = new ArrayList<>();
        int[] starts = new int[segments.size()];
        short[] codes = new short[segments.size()];
        int i = 0;
        for (Map.Entry<Integer, String> e : segments.entrySet()) {
            // Names are stored once, and each code is the index of the name's first occurrence.
            // For example, values A, B, A give names [A, B] and codes [0, 1, 0].
            if (!names.contains(e.getValue())) names.add(e.getValue());
            starts[i] = e.getKey();
            codes[i++] = (short) names.indexOf(e.getValue());
        }
        RegionLoader.segmentStarts = starts;
        RegionLoader.segmentCodes = codes;
        RegionLoader.cityNames = names.toArray(new String[0]);
        RegionLoader.areaNames = areas;
        // Set after every table is assigned, so a reader that sees the volatile flag true also
        // sees the filled tables.
        RegionLoader.loaded = true;
    }
}
