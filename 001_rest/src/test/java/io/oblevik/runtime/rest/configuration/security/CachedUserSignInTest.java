/*
 * Checks that with the user cache on, repeated sign-ins read the user from the store once, and
 * that the store is read again only after the watcher polls the user versions and sees the changed
 * row. Both DAOs are Mockito spies around the real beans, so calls are counted while the real
 * queries still run.
 */
package io.oblevik.runtime.rest.configuration.security;

import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.oblevik.common.security.dao.UserJdbcDao;
import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.domain.UserStatus;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

@SpringBootTest(properties = {"oblevik.runtime-rest.security.type=basic", "oblevik.security.user.cache=true",
        "oblevik.runtime-rest.security.user-cache-enabled=true"})
@AutoConfigureMockMvc
class CachedUserSignInTest extends SignInTestSupport {

    @MockitoSpyBean
    UserManagementDao spiedUsers;

    @MockitoSpyBean
    UserJdbcDao userJdbcDao;

    @Test
    void userIsReadOnceAndAgainOnlyAfterTheWatcherSawItsRowChange() throws Exception {
        SystemUserJPA user = user("cached", UserStatus.ACTIVE, false);
        awaitWatcherPolls();
        // Drops the calls made during setup, so the next verify counts only the lookups made by
        // sign-in.
        clearInvocations(spiedUsers);

        paths(basic("cached", "cached-pw")).andExpect(status().isOk());
        paths(basic("cached", "cached-pw")).andExpect(status().isOk());
        // Two sign-ins but one findByLogin means the second sign-in was served from the cache.
        verify(spiedUsers, times(1)).findByLogin("cached");

        user.setLastName("Changed");
        users.save(user);
        // Retries the sign-in together with the count check for up to 10 seconds, until one
        // sign-in reads the user from the store a second time.
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> {
            paths(basic("cached", "cached-pw")).andExpect(status().isOk());
            verify(spiedUsers, times(2)).findByLogin("cached");
        });
    }

    /**
     * Two more polls after the insert, so the watcher has seen it before the first sign-in.
     */
    private void awaitWatcherPolls() {
        // The baseline counts calls to every spied method, not only findUserVersions, so reaching
        // polls + 2 needs at least two findUserVersions calls made after this line, each one
        // querying after the insert.
        int polls = mockingDetails(userJdbcDao).getInvocations().size();
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> verify(userJdbcDao, atLeast(polls + 2)).findUserVersions());
    }
}
