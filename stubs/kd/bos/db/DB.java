/*
 * Stand-in for the host platform: SQL on one in-memory H2 database per route. The "meta" route
 * starts with the design tables that menu look-ups read (T_META_MENURUNTIME, t_meta_formdesign,
 * t_meta_entitydesign).
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    public static synchronized Connection getConnection(DBRoute route) {
        return CONNECTIONS.computeIfAbsent(route.getRouteKey(), key -> {
            try {
                Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
                if ("meta".equals(key)) {
                    try (Statement statement = connection.createStatement()) {
                        statement.execute("CREATE TABLE IF NOT EXISTS T_META_MENURUNTIME (fid VARCHAR(64), fappid VARCHAR(64), fformid VARCHAR(64))");
                        statement.execute("CREATE TABLE IF NOT EXISTS t_meta_formdesign (fnumber VARCHAR(64), fentityid VARCHAR(64))");
                        statement.execute("CREATE TABLE IF NOT EXISTS t_meta_entitydesign (fid VARCHAR(64), fbizappid VARCHAR(64))");
                    }
                }
                return connection;
            } catch (SQLException e) {
                throw new IllegalStateException("cannot open database of route " + key, e);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::new);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(route, sql, params); ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    public static int execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException("statement failed: " + sql, e);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = getConnection(route).prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
