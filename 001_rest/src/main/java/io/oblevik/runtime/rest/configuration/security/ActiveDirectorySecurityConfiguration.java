/*
 * Sets up HTTP Basic login checked against Active Directory over LDAP. The three injected
 * connection settings build an ActiveDirectoryLdapAuthenticationProvider, which hands each user it
 * authenticates to the context mapper to build the application's user details. The filter chain
 * then uses that provider for every request outside the open paths. The mapper bean feeds the
 * provider bean, which feeds the chain, so Spring has to create them in that order.
 */
package io.oblevik.runtime.rest.configuration.security;

import io.oblevik.common.security.SystemRoleManagementService;
import io.oblevik.common.security.UserManagementService;
import io.oblevik.common.security.activedirectory.ActiveDirectoryUserDetailsMapper;
import io.oblevik.common.security.activedirectory.ActiveDirectoryUserDetailsValidator;
import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.runtime.rest.configuration.NonSecuredPaths;

import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Active only when oblevik.runtime-rest.security.type is exactly "active-directory".
 */
@NoArgsConstructor
@EnableWebSecurity
@EnableMethodSecurity
@Configuration
@ConditionalOnProperty(name = "oblevik.runtime-rest.security.type", havingValue = "active-directory")
public class ActiveDirectorySecurityConfiguration {

  /**
   * These placeholders have no default, so all three properties must be set whenever this
   * configuration is active; the values are read when the provider bean is built.
   */
  @Value("${oblevik.security.active-directory.domain}")
  private String domain;
  @Value("${oblevik.security.active-directory.url}")
  private String url;
  @Value("${oblevik.security.active-directory.root-dn}")
  private String rootDn;

  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http, AuthenticationProvider ldapAuthenticationProvider) throws Exception {
    // CSRF protection is off and no session is created, so every request has to carry its own
    // Basic credentials; Swagger and the health endpoint are open, and any other path needs an
    // authenticated user.
    return http
        .csrf(AbstractHttpConfigurer::disable)
        .cors(AbstractHttpConfigurer::disable)
        .sessionManagement(sessionManagement -> sessionManagement
            .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        )
        .authenticationProvider(ldapAuthenticationProvider)
        .authorizeHttpRequests(registry -> registry
            .requestMatchers(NonSecuredPaths.SWAGGER_PATH
                , NonSecuredPaths.SWAGGER_UI_PATH
                , NonSecuredPaths.ACTUATOR_HEALTH_PATH
            ).permitAll()
            .anyRequest().authenticated()
        )
        .httpBasic(Customizer.withDefaults())
        .logout(configurer -> configurer.invalidateHttpSession(true))
        .build();
  }

  @Bean
  AuthenticationProvider ldapAuthenticationProvider(UserDetailsContextMapper userDetailsContextMapper) {
    // The provider binds to the server at url as the user's name joined to domain, then searches
    // for that user's entry under rootDn.
    ActiveDirectoryLdapAuthenticationProvider provider = new ActiveDirectoryLdapAuthenticationProvider(domain, url, rootDn);
    // Without this mapper the provider would use its default mapping; setting it makes the
    // authenticated principal come from the mapper built in userDetailsContextMapper below.
    provider.setUserDetailsContextMapper(userDetailsContextMapper);
    return provider;
  }

  @Bean
  UserDetailsContextMapper userDetailsContextMapper(UserManagementService userManagementServiceImpl,
      SystemRoleManagementService systemRoleManagementServiceImpl,
      UsersCacheManager usersCacheManager,
      ActiveDirectoryUserDetailsValidator activeDirectoryUserDetailsValidator) {
      // All four services are passed straight to the mapper, so how users are looked up, cached
      // and validated is decided there.
      return new ActiveDirectoryUserDetailsMapper(userManagementServiceImpl, systemRoleManagementServiceImpl,
          usersCacheManager, activeDirectoryUserDetailsValidator);
  }
}
