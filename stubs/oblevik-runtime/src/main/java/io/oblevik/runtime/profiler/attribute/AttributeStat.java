// Stand-in for the engine's domain attribute statistic: a ProfilerStat named by profile, path and attribute.
package io.oblevik.runtime.profiler.attribute;

import io.oblevik.runtime.profiler.ProfilerStat;

import lombok.Getter;

@Getter
public class AttributeStat extends ProfilerStat {

    private String profile;
    private String path;

    public AttributeStat(String profile, String path, String attribute) {
        super(attribute);
        this.profile = profile;
        this.path = path;
    }
}
