// Stand-in for the engine's MultiValue: one matching parameter row, its output values by name.
package io.oblevik.runtime.engine.core.output;

import io.oblevik.runtime.engine.core.type.ValueHolder;

import java.util.Arrays;
import java.util.List;

public class MultiValue {

    private final List<String> keys;
    private final Object[] values;

    /**
     * Array cells are held as List of String; keys is empty for unnamed values.
     */
    public MultiValue(List<String> keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    public List<String> getKeys() {
        return keys;
    }

    public Object[] unwrap() {
        return values;
    }

    public boolean isArray(String key) {
        return get(key) instanceof List;
    }

    public String[] getStringArray(String key) {
        Object value = get(key);
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).toArray(String[]::new);
        }
        return value == null ? null : new String[]{value.toString()};
    }

    public ValueHolder getHolder(String key) {
        return new ValueHolder(get(key));
    }

    private Object get(String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values[index];
    }

    @Override
    public String toString() {
        return keys.isEmpty() ? Arrays.toString(values) : keys + "=" + Arrays.toString(values);
    }
}
