/*
 * Holds domain attribute invoke and load statistics as two final lists, set by the generated
 * constructor and read through getters.
 */
package io.oblevik.runtime.rest.profiler.model;

import io.oblevik.runtime.profiler.attribute.AttributeStat;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class DomainAttributeStatsResponse {
    private final List<AttributeStat> invokeStats;
    private final List<AttributeStat> loadStats;
}
