// Stand-in for the platform library's user statuses.
package io.oblevik.common.security.domain;

public enum UserStatus {
    ACTIVE,
    INACTIVE
}
