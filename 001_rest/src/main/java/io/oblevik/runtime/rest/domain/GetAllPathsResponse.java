/*
 * Response body holding the collected domain paths; Lombok generates accessors, equals, hashCode,
 * toString and both constructors.
 */
package io.oblevik.runtime.rest.domain;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class GetAllPathsResponse {

    private Collection<String> paths;
}
