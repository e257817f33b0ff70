/*
 * Checks the domain paths endpoint on a small tree of objects with references between them, and
 * that a profile with no objects gives an empty list.
 */
package io.oblevik.runtime.rest.domain;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import io.oblevik.runtime.rest.EngineTestSupport;

import org.junit.jupiter.api.Test;

class DomainPathsTest extends EngineTestSupport {

    /**
     * Owned children come before referenced ones; a reference adds its own path, and a reference
     * back to an ancestor is walked once.
     */
    @Test
    void pathsListEveryObjectOnceWithItsReferencePaths() throws Exception {
        domainObject(400, "paths.p", null, null, null);
        // Object 401 is /a[1] under root 400 and owns 402, which is /b[2]; the root also owns 403,
        // which is /c[3].
        domainObject(401, "paths.p", 400, "a", "1");
        domainObject(402, "paths.p", 401, "b", "2");
        domainObject(403, "paths.p", 400, "c", "3");
        // 403 refers to 402 under refs, and 402 refers back to its parent 401 under up. The
        // expected list adds each reference as one more segment and does not follow it into the
        // referenced object's children or references.
        jdbc.update("INSERT INTO OB_DOMAIN_REFERENCE (PARENT_ID, COLLECTION, OBJECT_ID) VALUES (?, ?, ?), (?, ?, ?)",
                403, "refs", 402, 402, "up", 401);
        perform(get("/domain/paths.p/paths"))
                .andExpect(jsonPath("$.paths").value(contains("/a[1]", "/a[1]/b[2]", "/a[1]/b[2]/up[1]", "/c[3]", "/c[3]/refs[2]")));
        // A profile code with no rows gives an empty paths array, not an error.
        perform(get("/domain/paths.none/paths")).andExpect(jsonPath("$.paths").value(empty()));
    }
}
