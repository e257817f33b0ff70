// Stand-in for the engine's domain object: its regular and dynamic attributes by code.
package io.oblevik.runtime.model;

public interface DomainObject {

    /**
     * Null when the object has no regular attribute of that code.
     */
    DomainAttribute getAttr(String code);

    /**
     * Null when the object has no dynamic attribute of that code.
     */
    DomainAttribute getDynamicAttribute(String code);
}
