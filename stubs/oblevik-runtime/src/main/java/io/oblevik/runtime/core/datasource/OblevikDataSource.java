// Stand-in for the engine's source of definitions; OblevikDbDataSource is the database one.
package io.oblevik.runtime.core.datasource;

public interface OblevikDataSource {
}
