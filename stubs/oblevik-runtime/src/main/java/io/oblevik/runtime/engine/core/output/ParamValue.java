// Stand-in for the engine's parameter value: the rows of a parameter that match a context.
package io.oblevik.runtime.engine.core.output;

import java.util.List;
import java.util.stream.Stream;

public class ParamValue {

    private final List<MultiValue> rows;

    public ParamValue(List<MultiValue> rows) {
        this.rows = rows;
    }

    /**
     * One MultiValue per matching row, in row order.
     */
    public Stream<MultiValue> stream() {
        return rows.stream();
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
