/*
 * Lists a profile's domain paths by fetching its root element at path '/' from DomainCache and
 * walking the tree depth first. Each visited element with a non-empty code adds its own path. Each
 * child that the parent maps to a reference collection also adds a reference path built from the
 * parent's path. A map of visited ids is shared across the whole walk, so an element reached twice
 * is not walked again and cycles end. Paths appear in the order they are found, parent before
 * children.
 */
package io.oblevik.runtime.rest.domain;

import io.oblevik.runtime.core.domain.DomainCache;
import io.oblevik.runtime.model.DomainObject;
import io.oblevik.runtime.model.DomainObjectImpl;
import io.oblevik.runtime.model.DomainTokenResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class DomainServiceImpl implements DomainService {

    private final DomainCache domainCache;

    @Override
    public Collection<String> getAll(String profileCode) {
        log.info("getting all paths for profile code:{}", profileCode);
        List<String> paths = getDomain(profileCode, "/")
                .map(d -> getAllPaths((DomainObjectImpl) d))
                .orElse(Collections.emptyList());
        log.info("found {} paths", paths.size());
        return paths;
    }

    private List<String> getAllPaths(DomainObjectImpl root) {
        List<String> result = new ArrayList<>();
        findAllPaths(root, result, new HashMap<>());
        return result;
    }

    private void findAllPaths(DomainObjectImpl parent, List<String> result, Map<Integer, Boolean> visitedElements) {
        if (noFurtherActionPossible(parent, visitedElements)) {
            logNoFurtherActionCause(parent);
            return;
        }

        markElementAsVisited(parent.getId(), visitedElements);
        String path = parent.getPath();
        // An element with a null or empty code adds no path of its own, but its children are still
        // walked.
        if (StringUtils.isNotEmpty(parent.getCode())) {
            log.debug("adding path:{}", path);
            result.add(path);
        }

        for (DomainObjectImpl domainObject : parent.getChildren()) {
            // The reference path is added before the recursive call and is not guarded by the
            // visited map. A child already visited through another parent therefore still adds a
            // reference path here.
            parent.getReferenceCollectionCode(domainObject.getId())
                    .ifPresent(collectionCode -> addReferencePath(result, path, domainObject, collectionCode));
            findAllPaths(domainObject, result, visitedElements);
        }
    }

    private void logNoFurtherActionCause(DomainObjectImpl parent) {
        if (Objects.isNull(parent)) {
            log.trace("no further action possible because of null domain element");
        } else {
            log.trace("no further action possible for element:{}", parent.getId());
        }
    }

    private void addReferencePath(List<String> result, String path, DomainObjectImpl domainObject,
            String collectionCode) {
        log.debug("found reference, id:{}", domainObject.getId());
        String referencePath = createReferencePath(path, domainObject, collectionCode);
        log.debug("adding reference path:{}", referencePath);
        result.add(referencePath);
    }

    private String createReferencePath(String parentPath, DomainObjectImpl domainObject, String collectionCode) {
        return getParentPathWithSeparator(parentPath) + DomainTokenResolver
                .resolveFullToken(collectionCode, domainObject.getCode());
    }

    private String getParentPathWithSeparator(String parentPath) {
        if (Objects.isNull(parentPath)) {
            return "/";
        }
        // Example: a parent path of '/a' becomes '/a/', while '/a/' stays as it is; the resolved
        // token is then appended after it.
        return parentPath.endsWith("/") ? parentPath : parentPath + "/";
    }

    private boolean noFurtherActionPossible(DomainObjectImpl domainObject, Map<Integer, Boolean> visitedElements) {
        return domainObject == null || isElementAlreadyVisited(visitedElements, domainObject.getId());
    }

    private boolean isElementAlreadyVisited(Map<Integer, Boolean> visitedElements, Integer domainElementId) {
        // An id with no entry is treated the same as false, which avoids unboxing a null Boolean.
        return visitedElements.get(domainElementId) != null && visitedElements.get(domainElementId);
    }

    private void markElementAsVisited(Integer id, Map<Integer, Boolean> visitedElements) {
        log.trace("marking element:{} as visited", id);
        visitedElements.put(id, true);
    }

    private Optional<DomainObject> getDomain(String profileCode, String path) {

        // Without a DomainCache the result is empty, so getAll returns an empty list.
        if (domainCache != null) {

            return Optional.ofNullable(domainCache.getDomain(profileCode, path));
        }

        return Optional.empty();
    }
}
