// Stand-in for the engine's domain cache: builds a profile's tree from the OB_DOMAIN_* tables on each call (no caching).
package io.oblevik.runtime.core.domain;

import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.core.datasource.database.OblevikDbDataSource;
import io.oblevik.runtime.model.DomainAttribute;
import io.oblevik.runtime.model.DomainObject;
import io.oblevik.runtime.model.DomainObjectImpl;
import io.oblevik.runtime.model.DomainTokenResolver;
import io.oblevik.runtime.profiler.engine.AttributeEngineProfiler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DomainCache {

    private final OblevikEngine engine;
    private final OblevikDbDataSource db;

    public DomainCache(OblevikEngine engine, OblevikDbDataSource db) {
        this.engine = engine;
        this.db = db;
    }

    /**
     * The object at the path (its own path or a reference path), null when there is none.
     */
    public DomainObject getDomain(String profile, String path) {
        Map<Integer, Object[]> rows = new LinkedHashMap<>();
        Map<Integer, DomainObjectImpl> objects = new HashMap<>();
        for (Object[] row : db.query("SELECT ID, PARENT_ID, COLLECTION, CODE FROM OB_DOMAIN_OBJECT WHERE PROFILE = ? ORDER BY ID", profile)) {
            rows.put((Integer) row[0], row);
            objects.put((Integer) row[0], new DomainObjectImpl(this, profile, (Integer) row[0], (String) row[3]));
        }
        Map<String, DomainObjectImpl> byPath = new HashMap<>();
        for (Object[] row : rows.values()) {
            byPath.putIfAbsent(pathOf((Integer) row[0], rows, objects), objects.get(row[0]));
            DomainObjectImpl parent = objects.get(row[1]);
            if (parent != null) {
                parent.getChildren().add(objects.get(row[0]));
            }
        }
        for (Object[] reference : db.query("SELECT r.PARENT_ID, r.COLLECTION, r.OBJECT_ID FROM OB_DOMAIN_REFERENCE r"
                + " JOIN OB_DOMAIN_OBJECT o ON o.ID = r.PARENT_ID WHERE o.PROFILE = ? ORDER BY r.PARENT_ID, r.COLLECTION, r.OBJECT_ID", profile)) {
            DomainObjectImpl parent = objects.get(reference[0]);
            DomainObjectImpl child = objects.get(reference[2]);
            if (child != null) {
                parent.addReference((String) reference[1], child);
                byPath.putIfAbsent(join(parent.getPath(), DomainTokenResolver.resolveFullToken((String) reference[1], child.getCode())), child);
            }
        }
        return byPath.get(path);
    }

    /**
     * The root has path "/"; a child adds collection[code] to its parent's path.
     */
    private static String pathOf(Integer id, Map<Integer, Object[]> rows, Map<Integer, DomainObjectImpl> objects) {
        DomainObjectImpl object = objects.get(id);
        if (object.getPath() == null) {
            Object[] row = rows.get(id);
            object.setPath(!rows.containsKey(row[1]) ? "/"
                    : join(pathOf((Integer) row[1], rows, objects), DomainTokenResolver.resolveFullToken((String) row[2], (String) row[3])));
        }
        return object.getPath();
    }

    private static String join(String parentPath, String token) {
        return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + token;
    }

    public DomainAttribute getAttribute(DomainObjectImpl object, String code, boolean dynamic) {
        long start = System.nanoTime();
        List<Object[]> rows = db.query("SELECT ATTR_VALUE, PARAMETER_CODE FROM OB_DOMAIN_ATTRIBUTE WHERE OBJECT_ID = ? AND CODE = ? AND IS_DYNAMIC = ?",
                object.getId(), code, dynamic);
        if (engine.isProfiling()) {
            AttributeEngineProfiler.DOMAIN.loaded(object.getProfile(), object.getPath(), code, System.nanoTime() - start);
        }
        return rows.isEmpty() ? null
                : new DomainAttribute(engine, object.getProfile(), object.getPath(), code, (String) rows.get(0)[0], (String) rows.get(0)[1]);
    }
}
