// Stand-in for the engine's database source of definitions: plain JDBC on the OB_* tables, schema-qualified when set.
package io.oblevik.runtime.core.datasource.database;

import io.oblevik.runtime.core.datasource.OblevikDataSource;
import io.oblevik.runtime.exception.OblevikRuntimeException;
import io.oblevik.runtime.profiler.jdbc.proxy.DataSourceProxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import lombok.Setter;

public class OblevikDbDataSource implements OblevikDataSource {

    private static final Pattern TABLE = Pattern.compile("(?<![\\w.])OB_");

    private static final String[] DDL = {
            "OB_REGION_VERSION (PROFILE varchar(100), REGION varchar(100) not null, VERSION varchar(100) not null,"
                    + " VALID_FROM date not null)",
            "OB_PARAMETER (ID int primary key, CODE varchar(200) not null, REGION varchar(100), VERSION varchar(100),"
                    + " IN_LEVELS varchar(1000), OUT_LEVELS varchar(1000))",
            "OB_PARAMETER_ROW (PARAMETER_ID int not null, ROW_NO int not null, IN_CELLS varchar(2000), OUT_CELLS varchar(2000))",
            "OB_FUNCTION (CODE varchar(200) not null, REGION varchar(100), VERSION varchar(100), BODY varchar(10000))",
            "OB_FLOW (ID int primary key, CODE varchar(200) not null, REGION varchar(100), VERSION varchar(100))",
            "OB_FLOW_NODE (FLOW_ID int not null, ROW_NO int not null, VARIABLE varchar(100) not null,"
                    + " ELEMENT_TYPE varchar(20) not null, ELEMENT_CODE varchar(200) not null)",
            "OB_DOMAIN_OBJECT (ID int primary key, PROFILE varchar(100) not null, PARENT_ID int, COLLECTION varchar(100),"
                    + " CODE varchar(100))",
            "OB_DOMAIN_REFERENCE (PARENT_ID int not null, COLLECTION varchar(100) not null, OBJECT_ID int not null)",
            "OB_DOMAIN_ATTRIBUTE (OBJECT_ID int not null, CODE varchar(100) not null, IS_DYNAMIC boolean not null,"
                    + " ATTR_VALUE varchar(1000), PARAMETER_CODE varchar(200))"};

    private final DataSource dataSource;
    private DataSource queryDataSource;
    @Setter
    private String dbSchema;

    public OblevikDbDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        this.queryDataSource = dataSource;
    }

    /**
     * While profiling, the engine's own queries go through a DataSourceProxy.
     */
    public void setProfiled(boolean profiled) {
        queryDataSource = profiled ? new DataSourceProxy(dataSource) : dataSource;
    }

    public void createTables() {
        try (Connection connection = queryDataSource.getConnection(); Statement statement = connection.createStatement()) {
            for (String table : DDL) {
                statement.execute(qualify("CREATE TABLE IF NOT EXISTS " + table));
            }
        } catch (SQLException e) {
            throw new OblevikRuntimeException("cannot create the engine tables", e);
        }
    }

    /**
     * Runs a query with its values as parameters and gives each row as an array of column values.
     */
    public List<Object[]> query(String sql, Object... params) {
        try (Connection connection = queryDataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(qualify(sql))) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                int columns = resultSet.getMetaData().getColumnCount();
                while (resultSet.next()) {
                    Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new OblevikRuntimeException("query failed: " + sql, e);
        }
    }

    private String qualify(String sql) {
        if (dbSchema == null || dbSchema.isEmpty()) {
            return sql;
        }
        return TABLE.matcher(sql).replaceAll(Matcher.quoteReplacement(dbSchema + ".OB_"));
    }
}
