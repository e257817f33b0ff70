// Stand-in for the engine's flow result: the flow's variables by name and its trace.
package io.oblevik.runtime.flow;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FlowResult {

    private Map<String, Object> result;
    private FlowTrace trace = new FlowTrace();
}
