package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * An empty table that FrameUtils holds; nothing reads it.
 */
final class TableMap extends HashMap<String, Object> {
}
