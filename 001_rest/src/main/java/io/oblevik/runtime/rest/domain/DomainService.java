/*
 * Contract for collecting the domain paths of a profile.
 */
package io.oblevik.runtime.rest.domain;

import java.util.Collection;

public interface DomainService {

    Collection<String> getAll(String profileCode);
}
