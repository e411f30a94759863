/*
 * Looks up MySQL table metadata through JDBC DatabaseMetaData: primary-key column names and
 * per-column remarks, for a table reached through the session named by connName. Both methods
 * query the connection's current catalog and schema. Both upper-case column names when the
 * uppercase-support setting equals "true", ignoring case.
 */
package com.ai.ipu.database.dialect;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.uitl.DbUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NonJavaDoc
public class MysqlDialectImpl implements IDatabaseDialect {

    @Override
    public String[] takePrimaryKeys(String connName, String tableName) throws SQLException, IOException {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        // 获得数据库的原始数据
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        try {
            // getPrimaryKeys takes an exact table name rather than a pattern, so the name is
            // passed unescaped here.
            rs = dbMetaData.getPrimaryKeys(conn.getCatalog(), conn.getSchema(), tableName);
            List<String> keys = new ArrayList<>();
            while (rs.next()) {
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    keys.add(rs.getString("COLUMN_NAME").toUpperCase());
                } else {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
            // A table without a primary key yields an empty array, not null.
            String[] primaryKeys = keys.toArray(new String[0]);
            return primaryKeys;
        } finally {
            // rs stays null if the metadata query itself throws.
            if (rs != null) {
                rs.close();
            }
        }
    }

    @Override
    public Map<String, String> takeColumnComments(String connName, String tableName) throws SQLException, IOException {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        // 获得数据库的原始数据
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        try {
            // getColumns treats the table name as a LIKE pattern, so it goes through
            // DbUtil.escapeSearchPattern first; the "%" column pattern selects every column.
            rs = dbMetaData.getColumns(conn.getCatalog(), conn.getSchema(), DbUtil.escapeSearchPattern(dbMetaData, tableName), "%");
            // With upper-casing, columns "id" and "ID" collapse to one key and the later row wins;
            // JDBC allows REMARKS to be null.
            Map<String, String> columnComment = new HashMap<>();
            while (rs.next()) {
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    columnComment.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("REMARKS"));
                } else {
                    columnComment.put(rs.getString("COLUMN_NAME"), rs.getString("REMARKS"));
                }
            }
            return columnComment;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

}
