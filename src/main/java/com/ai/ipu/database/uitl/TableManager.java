/*
 * Builds and caches table metadata for a named connection. takeTableEntity checks DbCache first;
 * otherwise it assembles a TableEntity from primary keys, a column map and a SqlEntity. Column
 * details come from the ResultSetMetaData of a query that matches no rows. Comments and keys come
 * from DatabaseMetaData lookups in the connection's current catalog and schema. When the
 * connection's database type is "iotdb", only name and type are read per column, dotted names are
 * trimmed to their last segment, and only the first primary key is kept. takeSequenceValue
 * separately calls a getSequenceValue stored procedure and returns its name-to-value rows.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.database.cache.DbCache;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NonJavaDoc
public class TableManager {
    /**
     * Used only to record failures while closing result sets and statements in finally blocks, so
     * those failures are logged rather than rethrown.
     */
    protected static final transient ILogger log = IpuLoggerFactory.createLogger(TableManager.class);

    /**
     *
     * @Title: takeTableEntity
     * @Description: 获取TableEntity
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     * @throws Exception TableEntity
     */
    public static TableEntity takeTableEntity(String connName, String tableName) throws IOException, SQLException, Exception {
        // 查询缓存中是否有该table的对象
        TableEntity table = DbCache.getTable(connName, tableName);
        // On a cache miss the metadata is read from the database and stored under connName, so
        // later calls for the same table skip those database round trips.
        if (table == null) {
            table = createTableEntity(connName, tableName);
            DbCache.put(connName, table);
        }
        return table;
    }

    /**
     *
     * @Title: createTableEntity
     * @Description: 创建TableEntity
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     * @throws Exception TableEntity
     */
    static TableEntity createTableEntity(String connName, String tableName) throws IOException, SQLException, Exception {
        TableEntity table = new TableEntity(tableName);
        table.setPrimaryKeys(takePrimaryKeys(connName, tableName));
        table.setColumns(takeColumnsByTable(connName, tableName));
        // SqlEntity receives the finished table, so keys and columns must be set before this line;
        // the boolean tells it whether the connection's database type is iotdb.
        table.setSqlEntity(new SqlEntity(table, ("iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName)))));
        return table;
    }

    /**
     *
     * @Title: takePrimaryKeys
     * @Description: 获取表的主键
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     * @throws Exception String[]
     */
    static String[] takePrimaryKeys(String connName, String tableName) throws IOException, SQLException, Exception {
        // Only the ResultSet opened here is released in the finally block; the connection taken
        // from the session is left as it is.
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;

        try {
            // The table name is not a pattern for getPrimaryKeys, so it must match the name as the
            // database stores it, including case.
            rs = dbMetaData.getPrimaryKeys(conn.getCatalog(), conn.getSchema(), tableName);
            List<String> keys = new ArrayList<String>();
            while (rs.next()) {
                // The setting is compared case-insensitively to "true"; any other value, null
                // included, keeps the driver's original case.
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    keys.add(rs.getString("COLUMN_NAME").toUpperCase());
                } else {
                    keys.add(rs.getString("COLUMN_NAME"));
                }

            }

            String[] primaryKeys;
            // For iotdb the array holds exactly one element, the first key the driver reported.
            if ("iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                primaryKeys = new String[1];
                primaryKeys[0] = keys.get(0);
            } else {
                primaryKeys = keys.toArray(new String[] {});
            }

            return primaryKeys;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     *
     * @Title: takeColumnsByTable
     * @Description: 获取列的元数据
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     * @throws Exception Map<String,ColumnEntity>
     */
    static Map<String, ColumnEntity> takeColumnsByTable(String connName, String tableName) throws IOException, SQLException, Exception {
        // checkTableName guards the concatenated name, for example "USER_INFO" gives "select *
        // from USER_INFO where 1=0". The always-false condition returns no rows, so only the
        // result metadata is used.
        String sql = "select * from " + checkTableName(tableName) + " where 1=0";
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        PreparedStatement statement = null;
        ResultSet rs = null;
        Map<String, ColumnEntity> columns = null;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            // Keyed by column name, so two columns reported with the same name keep only the last
            // one.
            columns = new HashMap<String, ColumnEntity>();
            int len = metaData.getColumnCount();
            for (int i = 1; i <= len; i++) {
                ColumnEntity column = new ColumnEntity();
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    column.setName(metaData.getColumnName(i).toUpperCase());
                } else {
                    column.setName(metaData.getColumnName(i));
                }
                column.setType(metaData.getColumnType(i));
                if (!"iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                    column.setSize(metaData.getColumnDisplaySize(i));
                    // columnNoNulls is 0, so both columnNullable and columnNullableUnknown count
                    // as nullable here.
                    column.setNullable(metaData.isNullable(i) != 0);
                    column.setScale(metaData.getScale(i));
                    column.setTypeName(metaData.getColumnTypeName(i));
                    column.setClassName(metaData.getColumnClassName(i));
                    column.setPrecision(metaData.getPrecision(i));
                    column.setCatalog(metaData.getCatalogName(i));
                    column.setSchema(metaData.getSchemaName(i));
                    column.setAutoIncrement(metaData.isAutoIncrement(i));
                    columns.put(column.getName(), column);
                } else {
                    // 去掉表名，只取列名 root.test.temperature
                    if (!"time".equalsIgnoreCase(column.getName())) {
                        // The map key is the text after the last dot while the entity keeps the
                        // full name. A name without a dot gives lastIndexOf -1, so substring(0)
                        // keeps it whole.
                        columns.put(column.getName().substring(column.getName().lastIndexOf(".") + 1), column);
                    } else {
                        // The time column is keyed in lower case whatever the driver returned, for
                        // example "Time" becomes "time".
                        columns.put(column.getName().toLowerCase(), column);
                    }
                }

            }
        } finally {
            // Each close has its own try, so a failure closing the ResultSet still lets the
            // statement close, and neither failure replaces the method's own exception or result.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        // 拿注释列名对应表
        Map<String, String> columnComment = takeColumnComments(connName, tableName);

        // iotdb 注释是在时间序列创建是带上的，无需单独查询注册
        if (!"iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
            // Comments are copied by exact key. Both maps apply the same uppercase setting, so a
            // name read from getColumns lines up with the one read from the query metadata.
            Set<String> keys = columnComment.keySet();
            for (String key : keys) {
                columns.get(key).setComment(columnComment.get(key));
            }
        }

        // 单独拿主键，防止columns 里无主键标记
        String[] primaryKeys = takePrimaryKeys(connName, tableName);
        ColumnEntity primaryKeyColumn = null;
        // Each key returned by takePrimaryKeys flags the column found under that name in the map
        // built above.
        for (String primaryKey : primaryKeys) {
            if ("iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                primaryKeyColumn = columns.get(primaryKey);
            } else {
                primaryKeyColumn = columns.get(primaryKey);
            }
            primaryKeyColumn.setKey(true);
        }

        return columns;
    }

    /**
     *
     * @Title: takeColumnComments
     * @Description: 获取列的注释信息
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException Map<String,String>
     */
    static Map<String, String> takeColumnComments(String connName, String tableName) throws IOException, SQLException {
        // As in takePrimaryKeys, only the ResultSet is closed here, not the connection.
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        try {
            // getColumns reads the table argument as a pattern in which _ and % are wildcards, so
            // the name goes through DbUtil.escapeSearchPattern. The "%" column pattern matches
            // every column.
            rs = dbMetaData.getColumns(conn.getCatalog(), conn.getSchema(), DbUtil.escapeSearchPattern(dbMetaData, tableName), "%");
            // REMARKS can be null, and a column without a comment is then stored with a null
            // value.
            Map<String, String> columnComment = new HashMap<String, String>();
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

    /**
     *
     * @Title: takeColumnsByDatabaseMetaData
     * @Description: 通过DatabaseMetaData获取列的元数据
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException Map<String,ColumnEntity>
     */
    static Map<String, ColumnEntity> takeColumnsByDatabaseMetaData(String connName, String tableName) throws IOException, SQLException {
        // Reads everything, comments included, from the getColumns rows instead of running a
        // query, so every column carries its own catalog, schema and remarks.
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        Map<String, ColumnEntity> columns = null;
        try {
            rs = dbMetaData.getColumns(conn.getCatalog(), conn.getSchema(), DbUtil.escapeSearchPattern(dbMetaData, tableName), "%");
            columns = new HashMap<String, ColumnEntity>();
            while (rs.next()) {
                ColumnEntity column = new ColumnEntity();
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    column.setName(rs.getString("COLUMN_NAME").toUpperCase());
                } else {
                    column.setName(rs.getString("COLUMN_NAME"));
                }
                column.setType(rs.getInt("DATA_TYPE"));
                column.setSize(rs.getInt("COLUMN_SIZE"));
                column.setScale(rs.getInt("DECIMAL_DIGITS"));
                column.setNullable(rs.getInt("NULLABLE") != 0);
                column.setComment(rs.getString("REMARKS"));
                column.setTypeName(rs.getString("TYPE_NAME"));
                // getColumns has no separate precision column; for numeric types COLUMN_SIZE holds
                // the precision, so it fills both size and precision.
                column.setPrecision(rs.getInt("COLUMN_SIZE"));
                column.setCatalog(rs.getString("TABLE_CAT"));
                column.setSchema(rs.getString("TABLE_SCHEM"));
                // Any value other than exactly "NO" marks the column as auto-increment, so an
                // undetermined value also sets the flag.
                column.setAutoIncrement(!"NO".equals(rs.getString("IS_AUTOINCREMENT")));
                columns.put(column.getName(), column);
                // Writes every label listed in columnLabels for the current row to standard
                // output.
                printColumnLabel(rs);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return columns;
    }

    /**
     * Labels read by printColumnLabel. Each must exist in the getColumns result, because getString
     * throws SQLException for an unknown label.
     */
    private static final String[] columnLabels = {"COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "NULLABLE", "DECIMAL_DIGITS", "REMARKS", "TYPE_NAME", "SQL_DATA_TYPE", "NUM_PREC_RADIX",
            "TABLE_CAT", "TABLE_SCHEM", "IS_AUTOINCREMENT", "BUFFER_LENGTH", "CHAR_OCTET_LENGTH", "COLUMN_DEF", "IS_GENERATEDCOLUMN", "IS_NULLABLE", "NUM_PREC_RADIX",
            "ORDINAL_POSITION", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "SQL_DATETIME_SUB", "TABLE_NAME",};

    /**
     * Permits letters, digits, '_', '$', '#' and '.', so a qualified name such as "APP.USER_INFO"
     * passes. A space, quote or semicolon throws, and so does a null or empty name.
     */
    private static String checkTableName(String tableName) throws SQLException {
        if (tableName == null || tableName.isEmpty()) {
            throw new SQLException("Invalid table name: " + tableName);
        }
        for (int i = 0; i < tableName.length(); i++) {
            char c = tableName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.') {
                throw new SQLException("Invalid table name: " + tableName);
            }
        }
        return tableName;
    }

    private static void printColumnLabel(ResultSet rs) throws SQLException {
        // Collected into a HashMap, so the printed order need not follow columnLabels.
        Map<String, String> column = new HashMap<String, String>();
        for (String columnLabel : columnLabels) {
            column.put(columnLabel, rs.getString(columnLabel));
        }
        System.out.println(column);
    }

    /**
     *
     * @Title: takeSequenceValue 类似SEQ_USER_ID,返回SEQ_USER_ID对应的值 Map<String,Long>
     */
    public static Map<String, Long> takeSequenceValue(String connName, String tableName, int num) throws Exception {
        // Parameters: 1 is the table name, 2 the number of values requested, 3 an out record count
        // and 4 an out result code; the Oracle form adds a fifth out parameter for the rows.
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        ResultSet rs = null;
        CallableStatement cs = null;

        Map<String, Long> sequenceValue = new HashMap<String, Long>();
        try {
            // The database type here comes from MybatisUtil.getDataSourceName(), not from
            // connName, and the same test is repeated after execution to choose how rows are read.
            if ("oracle".equalsIgnoreCase(MybatisUtil.getDatabaseType(MybatisUtil.getDataSourceName()))) {
                // Oracle uses the JDBC brace escape syntax with five parameters; other databases
                // use a plain call with four.
                cs = conn.prepareCall("{call getSequenceValue(?,?,?,?,?)}");
                // Oracle 驱动的游标类型
                cs.registerOutParameter(5, -10);
            } else {
                cs = conn.prepareCall("call getSequenceValue(?,?,?,?)");
            }

            cs.setString(1, tableName);
            cs.setInt(2, num);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.registerOutParameter(4, Types.INTEGER);
            // Out parameters and the result rows can only be read after execute.
            cs.execute();

            if ("oracle".equalsIgnoreCase(MybatisUtil.getDatabaseType(MybatisUtil.getDataSourceName()))) {
                // oracle out ref_cursor 和mybatis不同，不能用cs.getResultSet()
                rs = (ResultSet) cs.getObject(5);
            } else {
                rs = cs.getResultSet();
            }

            // 0 表成功 其他都是失败
            int result = cs.getInt(4);
            int recordNum = cs.getInt(3);

            // Any nonzero code throws before rows are read, with the message as SQLState and
            // vendor code 9999.
            if (result != 0) {
                throw new SQLException("执行存储过程getSequenceValue失败", "执行存储过程getSequenceValue失败", 9999);
            }

            // Without a result set the empty map is returned and the record count is not compared.
            if (rs == null) {
                return sequenceValue;
            }

            // Column 1 is the sequence name and column 2 its value; a repeated name overwrites the
            // earlier entry, which lowers the map size.
            while (rs.next()) {
                sequenceValue.put(rs.getString(1), rs.getLong(2));

            }

            // For example, if the procedure reports 3 records but the rows give 2 distinct names,
            // the mismatch throws.
            if (recordNum != sequenceValue.size()) {
                throw new SQLException("执行存储过程getSequenceValue异常", "执行存储过程getSequenceValue异常", 9999);
            }

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        return sequenceValue;

    }

    /**
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     * @throws Exception
     */
    public static List<ColumnEntity> takeOriginalColumnsByTable(String connName, String tableName) throws IOException, SQLException, Exception {
        // Same no-row query as takeColumnsByTable, but the result is a list in select order and
        // dotted iotdb names are not trimmed.
        String sql = "select * from " + checkTableName(tableName) + " where 1=0";
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();

        // 拿注释列名对应表
        Map<String, String> columnComment = takeColumnComments(connName, tableName);

        // Comments and keys are fetched before the query runs, so each column can be tagged while
        // it is built.
        String[] primaryKeys = takePrimaryKeys(connName, tableName);

        PreparedStatement statement = null;
        ResultSet rs = null;
        List<ColumnEntity> columns = null;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            columns = new ArrayList<ColumnEntity>();
            int len = metaData.getColumnCount();
            for (int i = 1; i <= len; i++) {
                ColumnEntity column = new ColumnEntity();
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    column.setName(metaData.getColumnName(i).toUpperCase());
                } else {
                    column.setName(metaData.getColumnName(i));
                }
                column.setType(metaData.getColumnType(i));
                // iotdb 注释是在时间序列创建是带上的，无需单独查询注册
                if (!"iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                    Set<String> keys = columnComment.keySet();
                    for (String key : keys) {
                        // Matching is case-insensitive here, so for example a comment stored under
                        // "user_id" still reaches column "USER_ID".
                        if (column.getName().equalsIgnoreCase(key)) {
                            column.setComment(columnComment.get(key));
                            break;
                        }
                    }
                }
                // Unlike takeColumnsByTable, key flags are set by case-insensitive name comparison
                // inside the column loop, and columns with no matching key stay unflagged.
                for (String primaryKey : primaryKeys) {
                    if (column.getName().equalsIgnoreCase(primaryKey)) {
                        column.setKey(true);
                        break;
                    }
                }
                // iotdb columns are added with only name, type and key flag; every other database
                // also gets the full set of sizes, nullability and origin.
                if (!"iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                    column.setSize(metaData.getColumnDisplaySize(i));
                    column.setNullable(metaData.isNullable(i) != 0);
                    column.setScale(metaData.getScale(i));
                    column.setTypeName(metaData.getColumnTypeName(i));
                    column.setClassName(metaData.getColumnClassName(i));
                    column.setPrecision(metaData.getPrecision(i));
                    column.setCatalog(metaData.getCatalogName(i));
                    column.setSchema(metaData.getSchemaName(i));
                    column.setAutoIncrement(metaData.isAutoIncrement(i));
                    columns.add(column);
                } else {
                    columns.add(column);
                }

            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        return columns;
    }

}
