/*
 * Covers batch-invoke, which runs the same elements for each context in ctxList and tags every
 * result with that context's id. It also checks that a failing context leaves no new pool threads
 * alive, and that the execute endpoint returns values as strings and no result for a flow.
 */
package io.oblevik.runtime.rest.execution;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.oblevik.runtime.rest.EngineTestSupport;

import jakarta.servlet.ServletException;

import java.util.Set;

import org.junit.jupiter.api.Test;

class BatchAndExecuteTest extends EngineTestSupport {

    @Test
    void batchTagsEachResultWithItsContextAndRejectsAnInvalidBody() throws Exception {
        // One input level with rows BI -> b and PD -> p; no output levels are given, and each
        // value is still read from fields[0].
        parameter(110, "batch.p", "coverage.code", null, "BI -> b", "PD -> p");
        String element = "'elements':[{'code':'batch.p','type':'PARAMETER'}]";
        // Context c1 matches the BI row and gives b, c2 matches the PD row and gives p, and
        // results keep ctxList order.
        post("/execution/batch-invoke", "{'ctxList':[{'id':'c1','properties':[{'key':'coverage.code','value':'BI'}]},"
                + "{'id':'c2','properties':[{'key':'coverage.code','value':'PD'}]}]," + element + "}")
                .andExpect(jsonPath("$.results[*].id").value(contains("c1", "c2")))
                .andExpect(jsonPath("$.results[*].resultValue[0].fields[0].value").value(contains("b", "p")));
        // An empty ctxList fails validation with 400.
        post("/execution/batch-invoke", "{'ctxList':[]," + element + "}").andExpect(status().isBadRequest());
    }

    @Test
    void aFailingContextLeavesNoPoolThreadsBehind() throws Exception {
        // Snapshot of the threads alive before the call, so that only threads started by the call
        // are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // No function inv.none is seeded, and the failure comes out of MockMvc as a
        // ServletException, not as a response.
        assertThrows(ServletException.class, () -> post("/execution/batch-invoke", "{'ctxList':[{'id':'c1','properties':[]}],'elements':[{'code':'batch.none','type':'FUNCTION'}]}"));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Executors' default thread factory names threads pool-N-thread-M, and each new thread
            // named that way gets 5 seconds to end.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    void executeGivesValuesAsStringsAndNoFlow() throws Exception {
        // With no input levels and a blank input cell, the one row matches any context; 7.50 comes
        // back as the string 7.50 with its trailing zero kept.
        parameter(120, "exec.p", null, "n:number,ok:boolean", " -> 7.50|true");
        // No flow exec.flow is seeded, and its entry still appears, with a null resultValue.
        post("/execution/execute", "{'elements':[{'code':'exec.p','type':'PARAMETER'},{'code':'exec.flow','type':'FLOW'}]}")
                .andExpect(jsonPath("$[0].resultValue[0].fields[*].value").value(contains("7.50", "true")))
                .andExpect(jsonPath("$[1].resultValue").value(nullValue()));
    }
}
