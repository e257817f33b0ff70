// Stand-in for the platform library's common configuration: its beans, repositories and password encoder.
package io.oblevik.common.configuration;

import io.oblevik.common.security.cache.UserCacheWatcher;
import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.dao.UserJdbcDao;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@ComponentScan("io.oblevik.common")
@EnableJpaRepositories(basePackages = "io.oblevik.common", entityManagerFactoryRef = "entityManagerFactory",
        transactionManagerRef = "transactionManager")
public class OblevikCommonConfiguration {

    /**
     * Delegating encoder, bcrypt by default. A stored hash without an {id} prefix is read as bcrypt
     * and upgraded to the prefixed form on the next sign-in.
     */
    @Bean
    public PasswordEncoder oblevikPasswordEncoder() {
        DelegatingPasswordEncoder encoder = (DelegatingPasswordEncoder) PasswordEncoderFactories.createDelegatingPasswordEncoder();
        encoder.setDefaultPasswordEncoderForMatches(new BCryptPasswordEncoder());
        return encoder;
    }

    /**
     * Empties the users cache when the users change; started by whoever needs it.
     */
    @Bean
    public UserCacheWatcher userCacheWatcher(UserJdbcDao userJdbcDao, UsersCacheManager usersCacheManager) {
        return new UserCacheWatcher(userJdbcDao, usersCacheManager);
    }
}
