// Stand-in for the engine's profiling DataSource: records each statement run through its connections in JdbcProfiler.
package io.oblevik.runtime.profiler.jdbc.proxy;

import io.oblevik.runtime.profiler.jdbc.JdbcProfiler;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

import lombok.Getter;

public class DataSourceProxy implements DataSource {

    private static final ClassLoader LOADER = DataSourceProxy.class.getClassLoader();

    @Getter
    private final DataSource targetDataSource;

    public DataSourceProxy(DataSource targetDataSource) {
        this.targetDataSource = targetDataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return wrap(targetDataSource.getConnection());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return wrap(targetDataSource.getConnection(username, password));
    }

    /**
     * Statements from prepareStatement/prepareCall keep their SQL; a plain Statement takes it from
     * the execute call.
     */
    private static Connection wrap(Connection connection) {
        return (Connection) Proxy.newProxyInstance(LOADER, new Class<?>[]{Connection.class}, (p, method, args) -> {
            Object result = invoke(connection, method, args);
            if (result instanceof Statement statement) {
                return wrap(statement, method.getReturnType(), firstString(args));
            }
            return result;
        });
    }

    private static Object wrap(Statement statement, Class<?> type, String preparedSql) {
        return Proxy.newProxyInstance(LOADER, new Class<?>[]{type}, (p, method, args) -> {
            if (!method.getName().startsWith("execute")) {
                return invoke(statement, method, args);
            }
            String sql = firstString(args);
            long start = System.nanoTime();
            try {
                return invoke(statement, method, args);
            } finally {
                JdbcProfiler.getSingleton().record(sql != null ? sql : String.valueOf(preparedSql), System.nanoTime() - start);
            }
        });
    }

    private static String firstString(Object[] args) {
        return args != null && args.length > 0 && args[0] instanceof String s ? s : null;
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return targetDataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        targetDataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        targetDataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return targetDataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return targetDataSource.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : targetDataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || targetDataSource.isWrapperFor(iface);
    }
}
