// Stand-in for the platform library's token types.
package io.oblevik.common.security.domain;

public enum TokenType {
    RUNTIME_REST_TOKEN
}
