/*
 * Contract for listing all domain paths of a profile.
 */
package io.oblevik.runtime.rest.domain;

public interface DomainController {

    GetAllPathsResponse getAllPaths(String profileCode);
}
