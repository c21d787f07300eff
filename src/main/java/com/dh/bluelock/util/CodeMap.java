package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * The frame marker codes by name: "ffcc" follows the type byte of every frame.
 */
final class CodeMap extends HashMap<String, Integer> {

    CodeMap() {
        // The key is lower-case hex; a lookup in any other case misses.
        put("ffcc", 0xFFCC);
    }
}
