package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's media metadata: string values by key.
 */
public class IjkMediaMeta {
    final Map<String, String> values = new HashMap<String, String>();

    public String getString(String key) {
        return values.get(key);
    }
}
