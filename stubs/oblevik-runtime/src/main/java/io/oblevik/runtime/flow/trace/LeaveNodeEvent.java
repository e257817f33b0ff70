// Stand-in for the engine's flow trace event: written when a flow leaves a node.
package io.oblevik.runtime.flow.trace;

import io.oblevik.runtime.flow.Variable;

import java.util.List;

public class LeaveNodeEvent extends Event {

    public LeaveNodeEvent(String node, List<Variable> variables) {
        super(node, variables);
    }
}
