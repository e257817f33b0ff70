// Stand-in for the engine's flow trace event: written when a node's parameter or function has run, with its result.
package io.oblevik.runtime.flow.trace;

import io.oblevik.runtime.flow.Variable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActionExecutedEvent extends Event {

    private Object result;

    public ActionExecutedEvent(String node, List<Variable> variables, Object result) {
        super(node, variables);
        this.result = result;
    }
}
