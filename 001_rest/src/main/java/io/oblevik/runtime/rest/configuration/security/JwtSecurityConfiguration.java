/*
 * Sets up the default security, used when the security type property is "jwt" or not set at all:
 * requests are authenticated only by the token filter built around the injected JwtAuthFacade. The
 * same configuration also registers a request logging filter, so that logging exists only in this
 * mode.
 */
package io.oblevik.runtime.rest.configuration.security;

import io.oblevik.runtime.rest.configuration.NonSecuredPaths;
import io.oblevik.runtime.rest.configuration.security.jwt.JwtAuthFacade;
import io.oblevik.runtime.rest.configuration.security.jwt.JwtTokenFilter;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.filter.CommonsRequestLoggingFilter;

@RequiredArgsConstructor
@EnableWebSecurity
@EnableMethodSecurity
@Configuration
@ConditionalOnProperty(name = "oblevik.runtime-rest.security.type", havingValue = "jwt", matchIfMissing = true)
public class JwtSecurityConfiguration {

  private final JwtAuthFacade facade;

  /**
   * The token filter is created with new rather than as a bean, so Spring Boot does not also
   * register it as a servlet filter; it runs before the username and password filter in the chain.
   */
  @Bean
  public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
    // There is no HTTP Basic or session here, so only the token filter can authenticate requests.
    // The error page stays open, so a refusal the filter sends reaches the client as a 401.
    return http
        .csrf(AbstractHttpConfigurer::disable)
        .cors(AbstractHttpConfigurer::disable)
        .sessionManagement(sessionManagement -> sessionManagement
            .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        )
        .authorizeHttpRequests(registry -> registry
            .requestMatchers(NonSecuredPaths.SWAGGER_PATH
                , NonSecuredPaths.SWAGGER_UI_PATH
                , NonSecuredPaths.ACTUATOR_HEALTH_PATH
                , "/error"
            ).permitAll()
            .anyRequest().authenticated()
        )
        .addFilterBefore(new JwtTokenFilter(facade), UsernamePasswordAuthenticationFilter.class)
        .build();
  }

  @Bean
  public CommonsRequestLoggingFilter requestLoggingFilter() {
    // CommonsRequestLoggingFilter writes its messages only at debug level, so nothing is logged
    // unless its logger is set to debug.
    CommonsRequestLoggingFilter loggingFilter = new CommonsRequestLoggingFilter();
    loggingFilter.setIncludeClientInfo(true);
    loggingFilter.setIncludeQueryString(true);
    // With payload on, the request body is cached as it is read and logged after the request, cut
    // to the filter's maximum payload length.
    loggingFilter.setIncludePayload(true);
    // The header name is compared ignoring case because HTTP header names are case-insensitive, so
    // a header sent as "authorization" is caught too.
    loggingFilter.setIncludeHeaders(true);
    // mask the bearer token so it never ends up in the request log
    loggingFilter.setHeaderPredicate(header -> !HttpHeaders.AUTHORIZATION.equalsIgnoreCase(header));
    return loggingFilter;
  }
}
