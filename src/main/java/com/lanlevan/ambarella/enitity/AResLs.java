/*
 * Reply to a directory listing that flattens its list of one-entry maps into a single map.
 */
package com.lanlevan.ambarella.enitity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directory listing, as one-entry objects of name to info; directory names end with "/".
 */
public class AResLs extends AResBase {
    private List<Map<String, String>> listing;

    public Map<String, String> getFiles() {
        // A LinkedHashMap keeps the camera's listing order; a name that appears twice keeps its
        // first position but takes the later info. A missing listing gives an empty map, never
        // null.
        Map<String, String> files = new LinkedHashMap<>();
        if (listing != null) {
            for (Map<String, String> entry : listing) {
                files.putAll(entry);
            }
        }
        return files;
    }
}
