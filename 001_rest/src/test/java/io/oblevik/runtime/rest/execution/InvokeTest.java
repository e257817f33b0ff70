/*
 * Tests the invoke endpoint against definitions seeded in the database. It covers parameter rows
 * matched by multi-value and complex properties, function arguments, domain attributes that fall
 * back to a parameter, and flows with their trace. It also covers the choice of region version and
 * the validator's 400 messages.
 */
package io.oblevik.runtime.rest.execution;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.oblevik.runtime.rest.EngineTestSupport;

import java.sql.Date;

import org.junit.jupiter.api.Test;

class InvokeTest extends EngineTestSupport {

    /**
     * Wraps one context and the elements into a request body; an empty properties string gives an
     * empty properties list.
     */
    private static String invoke(String properties, String elements) {
        return "{'ctx':{'properties':[" + properties + "]},'elements':[" + elements + "]}";
    }

    @Test
    void parameterGivesTheRowsMatchingTheContextInRowOrder() throws Exception {
        // The context has coverage.code COLL and BI, and drivers aged 40 and 25. 25|BI matches
        // through the 25-year-old driver and *|BI matches any age; 25|PD fails because PD is not
        // among the coverages, and 30|* fails because no driver is 30. So young and any come back
        // in row order.
        parameter(100, "inv.premium", "drivers.age,coverage.code", "premium:number,label:string,tags:string",
                "25|BI -> 100|young|[a,b]", "*|BI -> 50|any|x", "25|PD -> 10|pd|y", "30|* -> 5|old|z");
        post("/execution/invoke", invoke("{'key':'coverage.code','values':['COLL','BI']},"
                        + "{'key':'drivers','complexValues':[[{'key':'age','value':'40'}],[{'key':'age','value':'25'}]]}",
                "{'code':'inv.premium','type':'PARAMETER'},{'code':'inv.unknown','type':'PARAMETER'}"))
                .andExpect(jsonPath("$.results[0].resultValue[*].fields[1].value").value(contains("young", "any")))
                .andExpect(jsonPath("$.results[0].resultValue[0].fields[0].field").value("premium"))
                .andExpect(jsonPath("$.results[0].resultValue[0].fields[0].value").value(100))
                .andExpect(jsonPath("$.results[0].resultValue[0].fields[2].values").value(contains("a", "b")))
                .andExpect(jsonPath("$.results[1].resultValue").isEmpty());
    }

    @Test
    void functionTakesTheElementArgumentsElseTheRequestOnes() throws Exception {
        // The body reads the flattened key driver.age from the complexValue property and joins
        // args with a slash.
        function("inv.fn", null, null, "ctx.get('driver.age') + ':' + args.join('/')");
        // The first element has no functionArguments, so it takes the request's [1,2] and gives
        // 25:1/2; the second brings its own ['x'] and gives 25:x.
        post("/execution/invoke", "{'ctx':{'properties':[{'key':'driver','complexValue':[{'key':'age','value':'25'}]}]},'arguments':[1,2],"
                + "'elements':[{'code':'inv.fn','type':'FUNCTION'},{'code':'inv.fn','type':'FUNCTION','functionArguments':['x']}]}")
                .andExpect(jsonPath("$.results[*].resultValue").value(contains("25:1/2", "25:x")));
    }

    @Test
    void domainAttributeIsTheRegularOneElseTheDynamicOne() throws Exception {
        parameter(101, "inv.rate", "coverage.code", "rate:number", "BI -> 0.5");
        domainObject(200, "inv.profile", null, null, null);
        // Object 201 is /coverages[BI] under root 200.
        domainObject(201, "inv.profile", 200, "coverages", "BI");
        attribute(201, "limit", false, "1000", null);
        // limit is stored both as a regular attribute with 1000 and as a dynamic one with 9, and
        // the regular one wins.
        attribute(201, "limit", true, "9", null);
        // rate exists only as a dynamic attribute, pointing to parameter inv.rate, which gives 0.5
        // for coverage BI.
        attribute(201, "rate", true, null, "inv.rate");
        String element = "{'code':'/coverages[BI]','type':'DOMAIN_OBJECT','profileCode':'inv.profile','attributeCode':'%s'}";
        post("/execution/invoke", invoke("{'key':'coverage.code','value':'BI'}", element.formatted("limit") + "," + element.formatted("rate")))
                .andExpect(jsonPath("$.results[0].resultValue[0].fields[0].value").value("1000"))
                .andExpect(jsonPath("$.results[1].resultValue[0].fields[0].value").value(0.5));
    }

    @Test
    void flowKeepsEachNodeResultAndTracesTheNodes() throws Exception {
        parameter(102, "inv.flow.p", "coverage.code", "v:string", "BI -> b");
        function("inv.flow.f", null, null, "args[0] * 2");
        jdbc.update("INSERT INTO OB_FLOW (ID, CODE) VALUES (?, ?)", 300, "inv.flow");
        // Node p runs the parameter and node f runs the function, in ROW_NO order.
        jdbc.update("INSERT INTO OB_FLOW_NODE (FLOW_ID, ROW_NO, VARIABLE, ELEMENT_TYPE, ELEMENT_CODE) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                300, 1, "p", "PARAMETER", "inv.flow.p", 300, 2, "f", "FUNCTION", "inv.flow.f");
        // Argument 21 reaches the function node, which doubles it to 42. Each node produces three
        // trace events, and the last event lists both variables, with p holding the parameter
        // rows.
        post("/execution/invoke", invoke("{'key':'coverage.code','value':'BI'}", "{'code':'inv.flow','type':'FLOW','functionArguments':[21]}"))
                .andExpect(jsonPath("$.results[0].resultValue.result.p[0].fields[0].value").value("b"))
                .andExpect(jsonPath("$.results[0].resultValue.result.f").value(42))
                .andExpect(jsonPath("$.results[0].resultValue.trace.events[*].node").value(contains("p", "p", "p", "f", "f", "f")))
                .andExpect(jsonPath("$.results[0].resultValue.trace.events[5].variables[*].name").value(contains("p", "f")))
                .andExpect(jsonPath("$.results[0].resultValue.trace.events[5].variables[0].value[0].fields[0].value").value("b"));
        // A function that returns null still leaves its variable in the result, with a null value.
        function("inv.flow.none", null, null, "null");
        jdbc.update("INSERT INTO OB_FLOW (ID, CODE) VALUES (?, ?)", 301, "inv.flow.none");
        jdbc.update("INSERT INTO OB_FLOW_NODE (FLOW_ID, ROW_NO, VARIABLE, ELEMENT_TYPE, ELEMENT_CODE) VALUES (?, ?, ?, ?, ?)", 301, 1, "n", "FUNCTION", "inv.flow.none");
        post("/execution/invoke", invoke("", "{'code':'inv.flow.none','type':'FLOW'}"))
                .andExpect(jsonPath("$.results[0].resultValue.result").value(hasEntry("n", null)));
    }

    /**
     * A version set for the region's profile beats one set for the region, which beats the
     * effective date (today when none is given).
     */
    @Test
    void regionVersionInForceChoosesTheDefinition() throws Exception {
        // Region inv.R of profile inv.P has version V1 valid from 2000-01-01 and V2 valid from
        // 2900-01-01.
        jdbc.update("INSERT INTO OB_REGION_VERSION (PROFILE, REGION, VERSION, VALID_FROM) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
                "inv.P", "inv.R", "V1", Date.valueOf("2000-01-01"), "inv.P", "inv.R", "V2", Date.valueOf("2900-01-01"));
        function("inv.versioned", "inv.R", "V1", "'one'");
        function("inv.versioned", "inv.R", "V2", "'two'");
        String element = "'elements':[{'code':'inv.versioned','type':'FUNCTION'}]";
        String date = "'effectiveDate':'2950-01-01T00:00:00.000+00:00'";
        String byRegion = "{'version':'V2','regionIdentifier':{'regionCode':'inv.R'}}";
        String byProfile = "{'version':'V1','regionIdentifier':{'profileCode':'inv.P','regionCode':'inv.R'}}";
        // With no settings, today falls under V1 and gives one; the date 2950-01-01 is after V2
        // starts and gives two. The region setting V2 gives two even though today would pick V1.
        // With the 2950 date and both settings present, the profile-and-region V1 beats the
        // region-only V2 and gives one.
        String[][] cases = {{"", "one"}, {date, "two"}, {"'regionVersionIdentifier':[" + byRegion + "]", "two"},
                {date + ",'regionVersionIdentifier':[" + byRegion + "," + byProfile + "]", "one"}};
        for (String[] c : cases) {
            post("/execution/invoke", "{'effectiveVersionConfiguration':{" + c[0] + "}," + element + "}")
                    .andExpect(jsonPath("$.results[0].resultValue").value(c[1]));
        }
    }

    @Test
    void badInvokeAnswers400WithTheValidatorsMessage() throws Exception {
        // The message is checked on the resolved exception, not in the response body.
        post("/execution/invoke", "{'elements':[]}").andExpect(status().isBadRequest())
                .andExpect(result -> assertEquals("Empty [elements] list. At least 1 element is required.", result.getResolvedException().getMessage()));
        // A blank key inside the first complexValue entry is reported with the property key and
        // the entry index, driver[0].key.
        post("/execution/invoke", invoke("{'key':'driver','complexValue':[{'key':' '}]}", "{'code':'inv.p','type':'PARAMETER'}"))
                .andExpect(status().isBadRequest())
                .andExpect(result -> assertEquals("driver[0].key is required", result.getResolvedException().getMessage()));
    }
}
