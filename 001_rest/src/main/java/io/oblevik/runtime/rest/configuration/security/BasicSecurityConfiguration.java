/*
 * Sets up HTTP Basic login against users loaded by the application's UserDetailsService and
 * checked with its password encoder. It applies only when the security type property is "basic"
 * and the no-security profile is not active. With that profile on, neither this class nor the JWT
 * one, which needs "jwt" or an unset property, applies. The DAO provider bean feeds the filter
 * chain, and its pre-authentication checker turns away externally managed accounts.
 */
package io.oblevik.runtime.rest.configuration.security;

import io.oblevik.runtime.rest.configuration.NonSecuredPaths;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsPasswordService;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

@NoArgsConstructor
@EnableWebSecurity
@EnableMethodSecurity
@Configuration
@Conditional(BasicSecurityConfiguration.NoSecurityCondition.class)
@ConditionalOnProperty(name = "oblevik.runtime-rest.security.type", havingValue = "basic")
public class BasicSecurityConfiguration {

  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http, AuthenticationProvider daoAuthenticationProvider) throws Exception {
    // Apart from the provider, this chain is built like the Active Directory one: stateless, no
    // CSRF, Swagger and health open, everything else authenticated.
    return http
        .csrf(AbstractHttpConfigurer::disable)
        .cors(AbstractHttpConfigurer::disable)
        .sessionManagement(sessionManagement -> sessionManagement
            .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        )
        .authenticationProvider(daoAuthenticationProvider)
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
  AuthenticationProvider daoAuthenticationProvider(PasswordEncoder oblevikPasswordEncoder,
      UserDetailsService oblevikUserDetailsService,
      UserDetailsPasswordService userDetailsPasswordService) {
    // The provider loads the user by name, runs the pre-authentication checks, and only then
    // compares the password through the encoder.
    DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider(oblevikUserDetailsService);
    daoAuthenticationProvider.setPasswordEncoder(oblevikPasswordEncoder);
    // After a successful login whose stored hash the encoder reports as needing an upgrade, the
    // provider re-encodes the password and saves it through this service.
    daoAuthenticationProvider.setUserDetailsPasswordService(userDetailsPasswordService);
    // This replaces the default pre-authentication checks; the new checker still runs the standard
    // account status checks first.
    daoAuthenticationProvider.setPreAuthenticationChecks(new ExternallyManagedAccountUserDetailsChecker());
    return daoAuthenticationProvider;
  }

  static class NoSecurityCondition implements ConfigurationCondition {

    @Override
    public ConfigurationPhase getConfigurationPhase() {
      // PARSE_CONFIGURATION makes Spring evaluate this while parsing the class, so when it fails
      // the whole configuration and all its beans are skipped.
      return ConfigurationPhase.PARSE_CONFIGURATION;
    }

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
      // getActiveProfiles lists only explicitly activated profiles, and the match is exact and
      // case-sensitive, so with dev,no-security active this returns false.
      String[] activeProfiles = context.getEnvironment().getActiveProfiles();
      return !ArrayUtils.contains(activeProfiles, "no-security");
    }
  }
}
