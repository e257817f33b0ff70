// Stand-in for the platform library's plain JDBC user queries, polled by the user cache watchers.
package io.oblevik.common.security.dao;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class UserJdbcDao {

    private final JdbcTemplate jdbcTemplate;

    public UserJdbcDao(@Qualifier("dataSource") DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * One "id:version" entry per user; any insert, update or delete changes the list.
     */
    public List<String> findUserVersions() {
        return jdbcTemplate.query("SELECT id, version FROM oblevik_user ORDER BY id",
                (rs, rowNum) -> rs.getLong(1) + ":" + rs.getLong(2));
    }
}
