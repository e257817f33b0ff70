// Stand-in for the engine's domain object: one node of a profile's tree, read from OB_DOMAIN_OBJECT.
package io.oblevik.runtime.model;

import io.oblevik.runtime.core.domain.DomainCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

public class DomainObjectImpl implements DomainObject {

    private final DomainCache domainCache;
    @Getter
    private final String profile;
    @Getter
    private final Integer id;
    @Getter
    private final String code;
    @Getter
    @Setter
    private String path;
    /**
     * Owned children first, then referenced ones.
     */
    @Getter
    private final List<DomainObjectImpl> children = new ArrayList<>();
    private final Map<Integer, String> referenceCollections = new HashMap<>();

    public DomainObjectImpl(DomainCache domainCache, String profile, Integer id, String code) {
        this.domainCache = domainCache;
        this.profile = profile;
        this.id = id;
        this.code = code;
    }

    public void addReference(String collection, DomainObjectImpl child) {
        children.add(child);
        referenceCollections.put(child.getId(), collection);
    }

    /**
     * The collection that lists the child by reference, empty for an owned child.
     */
    public Optional<String> getReferenceCollectionCode(Integer childId) {
        return Optional.ofNullable(referenceCollections.get(childId));
    }

    @Override
    public DomainAttribute getAttr(String code) {
        return domainCache.getAttribute(this, code, false);
    }

    @Override
    public DomainAttribute getDynamicAttribute(String code) {
        return domainCache.getAttribute(this, code, true);
    }
}
