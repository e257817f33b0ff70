// Stand-in for the engine's typed value: a String, BigDecimal or Boolean cell of a parameter row.
package io.oblevik.runtime.engine.core.type;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
public class ValueHolder {

    private final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public String getString() {
        if (value instanceof BigDecimal number) {
            return number.toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
