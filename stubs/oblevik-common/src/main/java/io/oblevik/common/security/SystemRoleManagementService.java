// Stand-in for the platform library's role management: the stand-in stores no roles, and the
// directory mapper needs none of them.
package io.oblevik.common.security;

import org.springframework.stereotype.Service;

@Service
public class SystemRoleManagementService {
}
