// Stand-in for the engine's flow trace event: the node it belongs to and the flow variables at that moment.
package io.oblevik.runtime.flow.trace;

import io.oblevik.runtime.flow.Variable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Event {

    private String node;
    private List<Variable> variables;

    protected Event(String node, List<Variable> variables) {
        this.node = node;
        this.variables = variables;
    }
}
