// Stand-in for the engine's domain path tokens: an object's token is collection[code].
package io.oblevik.runtime.model;

public final class DomainTokenResolver {

    private DomainTokenResolver() {
    }

    public static String resolveFullToken(String collectionCode, String code) {
        return collectionCode + "[" + code + "]";
    }
}
