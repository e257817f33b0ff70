/*
 * Runs the standard account status checks, then refuses any MppUserDetails whose user is flagged
 * as externally managed, so such accounts cannot sign in through the password provider that uses
 * this checker.
 */
package io.oblevik.runtime.rest.configuration.security;

import io.oblevik.common.security.MppUserDetails;
import io.oblevik.common.utils.Messages;

import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;

class ExternallyManagedAccountUserDetailsChecker implements UserDetailsChecker {

  private final UserDetailsChecker accountStatusChecker;

  ExternallyManagedAccountUserDetailsChecker() {
    this.accountStatusChecker = new AccountStatusUserDetailsChecker();
  }

  @Override
  public void check(UserDetails userDetails) {
    // Status failures such as a locked or disabled account are thrown first and take precedence;
    // UserDetails of other types pass once this call returns.
    accountStatusChecker.check(userDetails);

    if (userDetails instanceof MppUserDetails mppUserDetails && mppUserDetails.getUser().isExternallyManaged()) {
      throw new LockedException(Messages.message("authentication.accessDenied.account.externally.managed"));
    }
  }
}
