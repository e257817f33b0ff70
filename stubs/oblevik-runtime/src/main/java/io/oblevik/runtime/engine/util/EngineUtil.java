// Stand-in for the engine's string helper: splits on one character, without regular expressions.
package io.oblevik.runtime.engine.util;

import java.util.ArrayList;
import java.util.List;

public final class EngineUtil {

    private EngineUtil() {
    }

    /**
     * Keeps empty tokens, so "a,,b" gives three; null or empty text gives none.
     */
    public static String[] split(String text, char separator) {
        if (text == null || text.isEmpty()) {
            return new String[0];
        }
        List<String> tokens = new ArrayList<>();
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            tokens.add(text.substring(start, i));
            start = i + 1;
        }
        tokens.add(text.substring(start));
        return tokens.toArray(new String[0]);
    }
}
