/*
 * Base for endpoint tests that seed engine definitions with plain SQL through JdbcTemplate and
 * then call the service through MockMvc. A test first inserts rows with parameter, function,
 * domainObject and attribute, then sends its request with post or perform. Both of those go
 * through perform, so each request carries a signed-in user.
 */
package io.oblevik.runtime.rest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The service with basic security and the profiler on; definitions are inserted into the engine's
 * tables, with codes distinct per test because the database is shared.
 */
@SpringBootTest(properties = {"oblevik.runtime-rest.security.type=basic", "oblevik.runtime.diagnostic.profiler.enabled=true"})
@AutoConfigureMockMvc
public abstract class EngineTestSupport {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Sends the request as a signed-in user through the service's filter chain.
     */
    protected ResultActions perform(MockHttpServletRequestBuilder request) throws Exception {
        // The user post-processor places an authenticated principal named tester in the security
        // context for this request only, so these tests skip the sign-in step rather than exercise
        // it.
        return mvc.perform(request.with(SecurityMockMvcRequestPostProcessors.user("tester")));
    }

    /**
     * Posts JSON written with single quotes.
     */
    protected ResultActions post(String url, String json) throws Exception {
        // Every single quote is replaced, so a JSON value that needs an apostrophe cannot be
        // written through this method.
        return perform(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"')));
    }

    /**
     * Each row is written "input cells -> output cells".
     */
    protected void parameter(int id, String code, String inLevels, String outLevels, String... rows) {
        // Level lists go in verbatim, for example coverage.code,drivers.age as inputs or
        // premium:number,label:string as outputs.
        jdbc.update("INSERT INTO OB_PARAMETER (ID, CODE, IN_LEVELS, OUT_LEVELS) VALUES (?, ?, ?, ?)", id, code, inLevels, outLevels);
        for (int i = 0; i < rows.length; i++) {
            // split keeps the spaces around the arrow, so "BI -> b" stores "BI " and " b"; a row
            // with nothing after -> loses its trailing empty part, and cells[1] then throws.
            // ROW_NO is the array index, starting at 0.
            String[] cells = rows[i].split("->");
            jdbc.update("INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, IN_CELLS, OUT_CELLS) VALUES (?, ?, ?, ?)", id, i, cells[0], cells[1]);
        }
    }

    protected void function(String code, String region, String version, String body) {
        jdbc.update("INSERT INTO OB_FUNCTION (CODE, REGION, VERSION, BODY) VALUES (?, ?, ?, ?)", code, region, version, body);
    }

    protected void domainObject(int id, String profile, Integer parentId, String collection, String code) {
        // parentId is an Integer so that a root object can pass null, as can its collection and
        // code.
        jdbc.update("INSERT INTO OB_DOMAIN_OBJECT (ID, PROFILE, PARENT_ID, COLLECTION, CODE) VALUES (?, ?, ?, ?, ?)", id, profile, parentId, collection, code);
    }

    protected void attribute(int objectId, String code, boolean dynamic, String value, String parameterCode) {
        // Tests give either a literal value or, for a dynamic attribute, the code of the parameter
        // that supplies it, with the other argument null.
        jdbc.update("INSERT INTO OB_DOMAIN_ATTRIBUTE (OBJECT_ID, CODE, IS_DYNAMIC, ATTR_VALUE, PARAMETER_CODE) VALUES (?, ?, ?, ?, ?)",
                objectId, code, dynamic, value, parameterCode);
    }
}
