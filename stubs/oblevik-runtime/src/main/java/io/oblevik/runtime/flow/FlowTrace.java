// Stand-in for the engine's flow trace: the events of a flow run, in order.
package io.oblevik.runtime.flow;

import io.oblevik.runtime.flow.trace.Event;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FlowTrace {

    private List<Event> events = new ArrayList<>();
}
