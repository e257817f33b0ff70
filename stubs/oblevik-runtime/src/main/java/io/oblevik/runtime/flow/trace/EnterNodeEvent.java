// Stand-in for the engine's flow trace event: written when a flow enters a node.
package io.oblevik.runtime.flow.trace;

import io.oblevik.runtime.flow.Variable;

import java.util.List;

public class EnterNodeEvent extends Event {

    public EnterNodeEvent(String node, List<Variable> variables) {
        super(node, variables);
    }
}
