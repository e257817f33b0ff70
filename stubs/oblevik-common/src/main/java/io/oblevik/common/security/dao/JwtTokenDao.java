// Stand-in for the platform library's stored token repository.
package io.oblevik.common.security.dao;

import io.oblevik.common.security.domain.JwtToken;
import io.oblevik.common.security.domain.TokenType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JwtTokenDao extends JpaRepository<JwtToken, Long> {

    Optional<JwtToken> findFirstByTokenAndTokenTypeOrderByIdDesc(String token, TokenType tokenType);
}
