// Stand-in for the engine's evaluation context: values by path, with dotted paths read through nested contexts.
package io.oblevik.runtime.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OblevikContext {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Takes alternating paths and values.
     */
    public OblevikContext(Object[] pathsAndValues) {
        for (int i = 0; i + 1 < pathsAndValues.length; i += 2) {
            values.put(String.valueOf(pathsAndValues[i]), pathsAndValues[i + 1]);
        }
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    /**
     * The value under the path itself, else under a leading part of it, read further inside a
     * nested context; over a list of contexts the values found are collected into a list.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
            Object found = descend(values.get(path.substring(0, dot)), path.substring(dot + 1));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object descend(Object value, String rest) {
        if (value instanceof OblevikContext context) {
            return context.get(rest);
        }
        if (!(value instanceof Collection<?> collection)) {
            return null;
        }
        List<Object> found = new ArrayList<>();
        for (Object element : collection) {
            Object item = descend(element, rest);
            if (item instanceof Collection<?> items) {
                found.addAll(items);
            } else if (item != null) {
                found.add(item);
            }
        }
        return found.isEmpty() ? null : found;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
