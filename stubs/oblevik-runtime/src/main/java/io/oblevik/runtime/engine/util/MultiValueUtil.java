// Stand-in for the engine's MultiValue helper: reads the output names of a row.
package io.oblevik.runtime.engine.util;

import io.oblevik.runtime.engine.core.output.MultiValue;

import java.util.List;

public final class MultiValueUtil {

    private MultiValueUtil() {
    }

    /**
     * The output level names, empty for a row of unnamed values.
     */
    public static List<String> getKeys(MultiValue multiValue) {
        return multiValue.getKeys();
    }
}
