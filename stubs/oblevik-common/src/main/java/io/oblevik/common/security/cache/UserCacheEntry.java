// Stand-in for the platform library's per-login users cache entry.
package io.oblevik.common.security.cache;

import lombok.Value;

/**
 * What the stand-in keeps per login: it stores no roles, so the entry holds the login alone.
 */
@Value
public class UserCacheEntry {

    String login;
}
