/*
 * Helpers for tests that need to look past the library's own sessions: execute and count each open
 * and close their own DriverManager connection on every call, so they never share a session with
 * the code under test. param builds the maps that DAO calls take as parameters and that tests
 * compare result rows against.
 */
package com.ai.ipu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试用：以独立的JDBC连接（自动提交）执行语句，只看到已提交的数据
 */
public class TestDb {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";

    /**
     * 以键、值交替的参数构造Map
     */
    public static Map<String, Object> param(Object... pairs) {
        Map<String, Object> param = new HashMap<>();
        // Arguments are read two at a time as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. A
        // repeated key keeps its last value, e.g. param("id", 1, "id", 2) gives {id=2}.
        for (int i = 0; i < pairs.length; i += 2) {
            param.put((String) pairs[i], pairs[i + 1]);
        }
        return param;
    }

    public static void execute(String... sqls) throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "root", "");
             Statement statement = conn.createStatement()) {
            // Statements run in the given order on one Statement; the first one that fails throws,
            // and the rest are skipped.
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    public static int count(String table) throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "root", "");
             ResultSet rs = conn.createStatement().executeQuery("select count(*) from " + table)) {
            // count(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        }
    }

}
