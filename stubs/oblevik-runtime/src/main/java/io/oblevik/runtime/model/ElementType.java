// Stand-in for the engine's element types that the service can evaluate.
package io.oblevik.runtime.model;

public enum ElementType {
    PARAMETER, FUNCTION, DOMAIN_OBJECT, FLOW
}
