// Stand-in for the platform library's naming strategy: tables and columns in snake case.
package io.oblevik.common.utils.database;

import org.hibernate.boot.model.naming.PhysicalNamingStrategySnakeCaseImpl;

public class OblevikPhysicalNamingStrategy extends PhysicalNamingStrategySnakeCaseImpl {
}
