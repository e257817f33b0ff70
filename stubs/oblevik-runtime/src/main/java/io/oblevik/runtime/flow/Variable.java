// Stand-in for the engine's flow variable: the named result of a flow node.
package io.oblevik.runtime.flow;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class Variable {

    private String name;
    private Object value;
}
