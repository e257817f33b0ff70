/*
 * Checks that PropertyProvider replaces a value made of exactly one ${NAME} placeholder with the
 * environment variable NAME. A value that merely contains a placeholder, such as jdbc:${PATH},
 * comes back untouched.
 */
package io.oblevik.runtime.spring.boot.starter.externaldatasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.Environment;

class PropertyProviderTest {

    @Test
    void aValueMadeOfOnePlaceholderIsReadFromTheEnvironment() {
        Environment environment = mock(Environment.class);
        when(environment.getProperty("secret")).thenReturn("${PATH}");
        when(environment.getProperty("url")).thenReturn("jdbc:${PATH}");
        PropertyProvider provider = new PropertyProvider(environment);
        // The expected value is read with System.getenv as well, so the check holds whatever PATH
        // is set to.
        assertThat(provider.getProperty("secret")).isEqualTo(System.getenv("PATH"));
        assertThat(provider.getProperty("url")).isEqualTo("jdbc:${PATH}");
    }
}
