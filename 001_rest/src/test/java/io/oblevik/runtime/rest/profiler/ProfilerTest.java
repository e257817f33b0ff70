/*
 * Checks that one invoke call covering a parameter, a function and a domain object attribute shows
 * up in every profiler endpoint. Each element must be counted once, loads must be recorded for the
 * parameter and the attribute, and the JDBC profiler must hold at least one statement reading
 * OB_FUNCTION. The exact counts of 1 hold only while no other invocation of these codes reaches
 * the same profilers.
 */
package io.oblevik.runtime.rest.profiler;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import io.oblevik.runtime.rest.EngineTestSupport;

import org.junit.jupiter.api.Test;

class ProfilerTest extends EngineTestSupport {

    @Test
    void profilersCountWhatRan() throws Exception {
        parameter(130, "prof.p", null, null, " -> x");
        function("prof.f", null, null, "1");
        domainObject(430, "prof.profile", null, null, null);
        attribute(430, "a", false, "v", null);
        // A single request asks for all three elements. The domain object element is reported by
        // its profileCode and attributeCode, not by its code '/'.
        post("/execution/invoke", "{'elements':[{'code':'prof.p','type':'PARAMETER'},{'code':'prof.f','type':'FUNCTION'},"
                + "{'code':'/','type':'DOMAIN_OBJECT','profileCode':'prof.profile','attributeCode':'a'}]}");

        // A jsonPath filter always yields a list, hence contains(1) rather than a plain 1.
        perform(get("/profiler/parameter"))
                .andExpect(jsonPath("$.invokeStats[?(@.name == 'prof.p')].count").value(contains(1)))
                .andExpect(jsonPath("$.loadStats[?(@.name == 'prof.p')].count").value(contains(1)));
        perform(get("/profiler/function")).andExpect(jsonPath("$.invokeStats[?(@.name == 'prof.f')].count").value(contains(1)));
        perform(get("/profiler/domain/attr"))
                .andExpect(jsonPath("$.invokeStats[?(@.profile == 'prof.profile')].count").value(contains(1)))
                .andExpect(jsonPath("$.loadStats[?(@.profile == 'prof.profile')].name").value(contains("a")));
        // The =~ regex must match the whole SQL text, which is why it is wrapped in .* on both
        // sides.
        perform(get("/profiler/jdbc"))
                .andExpect(jsonPath("$.eventsCount").value(greaterThan(0)))
                .andExpect(jsonPath("$.stats[?(@.sql =~ /.*FROM OB_FUNCTION.*/)]").value(not(empty())));
    }
}
