/*
 * Builds SQL text by string concatenation. The trans* methods wrap caller-supplied fragments in
 * fixed select, insert, update and delete skeletons. The create* methods derive column lists and
 * #{name} placeholders from a TableEntity's column map, in that map's key iteration order.
 * parseVarSql rewrites #-marked text into a '?'-bound statement and returns the ordered parameter
 * names. The two-argument createUpdateSql and mergeUpdateParam share the UPDATE_ prefix, so they
 * must be given the same table and data for the placeholder names and map keys to line up.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * crud sql 对象工具类
 *
 */
@NonJavaDoc
public class SqlUtil {

    /**
     * Used only by createInsertSql, to note auto-increment columns it leaves out.
     */
    protected final static transient ILogger log = IpuLoggerFactory.createLogger(SqlUtil.class);

    /**
     * Keeps SET values apart from WHERE values for the same column in one parameter map: with
     * column NAME, the new value sits under UPDATE_NAME while a condition #{NAME} still binds the
     * old value.
     */
    private static final String UPDARE_PREFIX = "UPDATE_";

    /**
     * 构建select语法
     *
     * @param table_name 表名
     * @param keystr
     * @return
     */
    public static String transSelectSql(String table_name, String keystr) {
        StringBuilder str = new StringBuilder(100);
        // keystr is appended verbatim and must be a complete condition; ("staff", "id=?") gives
        // "select t.*, t.rowid from staff t where id=?".
        str.append("select t.*, t.rowid from ").append(table_name);
        str.append(" t where ");
        str.append(keystr);
        return str.toString();
    }

    /**
     * 构建新增语法
     *
     * @param table_name 表明
     * @param namestr    字段名序列
     * @param valuestr   绑定变量序列
     * @return
     */
    public static String transInsertSql(String table_name, String namestr,
                                        String valuestr) {
        StringBuilder str = new StringBuilder(300);
        // namestr and valuestr are spliced unchecked, so their counts must match; ("T", "a,b",
        // "?,?") gives "insert into T(a,b) values (?,?)".
        str.append("insert into " + table_name);
        str.append("(" + namestr + ") values (");
        str.append(valuestr + ")");
        return str.toString();
    }

    /**
     * 构建修改语法
     *
     * @param table_name
     * @param setstr
     * @param keystr
     * @return
     */
    public static String transUpdateSql(String table_name, String setstr,
                                        String keystr) {
        StringBuilder str = new StringBuilder(300);
        // The alias t lets setstr and keystr refer to columns as t.col.
        str.append("update ").append(table_name).append(" t set ");
        str.append(setstr);
        str.append(" where ");
        str.append(keystr);
        return str.toString();
    }

    /**
     * 构建删除语法
     *
     * @param table_name 表名
     * @param keystr     主键
     * @return
     */
    public static String transDeleteSql(String table_name, String keystr) {
        StringBuilder str = new StringBuilder(200);
        // As with the other trans* methods, keystr is the whole condition and no binding is added
        // here.
        str.append("delete from ").append(table_name);
        str.append(" t where ").append(keystr);
        return str.toString();
    }

    /**
     * 支持含有变量的sql解析并返回满足jdbcTemplate规则的sql语句和绑定变量
     *
     * @param varSql
     * @return
     */
    public static Object[] parseVarSql(String varSql) {
        // Single pass over the characters with two flags: one for being inside a quoted literal,
        // one for reading a parameter name, whose start index is held in begParam.
        final char[] sqlchar = varSql.toCharArray();
        boolean isInnerQuota = false;
        boolean isInnerParam = false;
        int begParam = -1;
        List<String> paramNames = new ArrayList<String>(20);
        StringBuilder sb = new StringBuilder(sqlchar.length);
        for (int i = 0, size = sqlchar.length; i < size; i++) {
            final char c = sqlchar[i];
            // A quote flips the literal state, so a doubled quote '' flips twice and leaves the
            // state unchanged; inside literals a '#' is copied as-is.
            if ('\'' == c) {
                if (isInnerQuota) {
                    isInnerQuota = false;
                } else {
                    isInnerQuota = true;
                }
                sb.append(c);
            } else {
                if (isInnerQuota) {
                    sb.append(c);
                } else {
                    // A '#' outside a literal becomes '?' in the output, and the name is taken to
                    // start at the next character.
                    if ('#' == c) {
                        isInnerParam = true;
                        begParam = i + 1;
                        sb.append('?');
                        continue;
                    }

                    if (isInnerParam) {
                        // Name characters, as judged by DbUtil.isVariableChar, are consumed
                        // without being copied to the output.
                        if (DbUtil.isVariableChar(c)) {
                            continue;
                        } else {
                            isInnerParam = false;
                        }

                        // The first character that fails DbUtil.isVariableChar ends the name,
                        // which is the substring from begParam up to but not including that
                        // character.
                        String paramName = varSql.substring(begParam, i);

                        // A bare '#' followed at once by a non-name character adds nothing to the
                        // name list.
                        if (paramName != null && !paramName.trim().equals("")) {
                            // When the configured uppercase support is "true" (ignoring case),
                            // names are upper-cased so they match upper-cased map keys.
                            if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                                paramNames.add(paramName.toUpperCase());
                            }
                            else {
                                paramNames.add(paramName);
                            }
                        }

                        // Resetting to -1 tells the check after the loop that no name is still
                        // open.
                        begParam = -1;

                        // The character that ended the name is part of the SQL and must be kept.
                        sb.append(c);
                    } else {
                        sb.append(c);
                    }
                }
            }
        }

        // Handles a name that runs to the end of the text; if i and d pass DbUtil.isVariableChar,
        // "a=#id" gives "a=?" with names ["id"].
        if (-1 != begParam) {
            String paramName = varSql.substring(begParam, sqlchar.length);
            if (paramName == null || paramName.trim().equals("")) {
            } else {
                if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
                    paramNames.add(paramName.toUpperCase());
                }
                else {
                    paramNames.add(paramName);
                }
            }
        }

        // Element 0 is the String SQL and element 1 the List<String> of names in order of
        // appearance, so callers must cast.
        return new Object[]{sb.toString(), paramNames};
    }

    /**
     * 根据表格,创建select sql语句
     *
     * @param table 表格
     * @return 生成的select sql语句
     */
    public static String createSelectSql(TableEntity table) {
        return createSelectSql(table, false);
    }

    /**
     * 根据表格,创建select sql语句
     *
     * @param table 表格
     * @return 生成的select sql语句
     */
    public static String createSelectSql(TableEntity table, boolean isIoTDB) {
        String tableName = table.getName();
        Map<String, ColumnEntity> columns = table.getColumns();
        StringBuilder selectSql = new StringBuilder("select ");
        //添加字段信息
        Iterator<String> iter = columns.keySet().iterator();
        // A flag is used instead of iter.hasNext() so that a skipped time column at the end leaves
        // no trailing comma.
        boolean isFirst = true;
        while (iter.hasNext()) {
            String columnName = iter.next();
            // Under IoTDB the column named time, in any case, is left out of the select list.
            if (isIoTDB && "time".equalsIgnoreCase(columnName)) {
                continue;
            }
            if (!isFirst) {
                selectSql.append(", ");
            }
            selectSql.append(columnName);
            isFirst = false;
        }

        selectSql.append(" from ").append(tableName);
        return selectSql.toString();
    }

    /**
     * 根据表格,创建数据插入的sql语句
     *
     * @param table 表格
     * @return 生成数据插入的sql语句
     */
    public static String createInsertSql(TableEntity table) {
        return createInsertSql(table, false);
    }

    /**
     * 根据表格,创建数据插入的sql语句
     *
     * @param table 表格
     * @return 生成数据插入的sql语句
     */
    public static String createInsertSql(TableEntity table, boolean isIoTDB) {
        String tableName = table.getName();
        Map<String, ColumnEntity> columns = table.getColumns();
        StringBuilder insertSql1 = new StringBuilder("insert into ").append(tableName).append("(");
        StringBuilder insertSql2 = new StringBuilder(" values (");
        // Under IoTDB, time is put first in both the column list and the values list; the loop
        // then skips it so it is not repeated.
        if (isIoTDB && columns.containsKey("time")) {
            insertSql1.append("time").append(",");
            insertSql2.append("#{").append("time").append("}").append(",");
        }

        // 添加字段信息
        Iterator<String> iter = columns.keySet().iterator();
        while (iter.hasNext()) {
            String columnName = iter.next();
            if (isIoTDB && "time".equalsIgnoreCase(columnName)) {
                continue;
            }
            // Auto-increment columns are omitted so the database supplies them; columns ID (auto)
            // and NAME give "insert into T(NAME) values (#{NAME})".
            if (!columns.get(columnName).isAutoIncrement()) {
                insertSql1.append(columnName).append(",");
                insertSql2.append("#{").append(columnName).append("}").append(",");
            } else {
                log.debug("插入语句中的[" + columnName + "]字段为自增字段，会被过滤");
            }
        }
        // 去除最后一个逗号(","),并添加")"
        insertSql1.setLength(insertSql1.length() - 1);
        insertSql2.setLength(insertSql2.length() - 1);
        insertSql1.append(")");
        insertSql2.append(")");
        // 拼接字符串
        insertSql1.append(insertSql2);
        return insertSql1.toString();
    }

    /**
     * 根据表格,创建数据更新的sql语句
     *
     * @param table 表格
     * @return 生成数据更新的sql语句
     */
    public static String createUpdateSql(TableEntity table) {
        String tableName = table.getName();
        Map<String, ColumnEntity> columns = table.getColumns();
        StringBuilder updateSQL = new StringBuilder("update ").append(tableName).append(" set ");
        //添加字段信息
        Iterator<String> iter = columns.keySet().iterator();
        while (iter.hasNext()) {
            String columnName = iter.next();
            // Sets every column, keys included, and adds no WHERE clause, which the caller
            // appends; columns A and B give "update T set A = #{A} , B = #{B} ".
            updateSQL.append(columnName).append(" = #{").append(columnName).append("} ");
            if (iter.hasNext()) {
                updateSQL.append(", ");
            }
        }

        return updateSQL.toString();
    }

    /**
     * 根据data创建sql的更新语句
     *
     * @param table         表格
     * @param data          更新数据
     * @param isMatchColumn 是否匹配字段
     * @return sql的更新语句
     */
    public static String createUpdateSql(TableEntity table, Map<String, Object> data, boolean isMatchColumn) {
        String tableName = table.getName();
        StringBuilder updateSQL = new StringBuilder("update ").append(tableName).append(" set ");
        // 拼接更新数据
        Iterator<String> iter = data.keySet().iterator();
        String key;
        boolean isUpdateEmpty = true;
        while (iter.hasNext()) {
            key = iter.next();
            // Only keys of data that are columns of the table enter the SET list.
            if (table.contains(key)) {
                // Values are validated against the column definition when the global column check
                // is "true" or ColumnCheckUtil marks this table for checking.
                if ("true".equals(IpuDatabaseConfig.getColumnCheck())
                        || ColumnCheckUtil.isCheck(tableName)) {
                    ColumnCheckUtil.check(table.getColumns().get(key), data.get(key));
                }
                // Placeholders carry the UPDATE_ prefix, so the parameter map must be filled by
                // mergeUpdateParam.
                updateSQL.append(key).append(" = #{").append(UPDARE_PREFIX).append(key).append("} ");
                updateSQL.append(",");
                if (isUpdateEmpty) {
                    isUpdateEmpty = false;
                }
            } else {
                if (isMatchColumn) {
                    // An unknown key raises IPU_DB_14 when isMatchColumn is set; otherwise it is
                    // ignored.
                    IpuUtility.errorCode("IPU_DB_14", new String[]{key, tableName});
                }
            }
        }
        // If no key matched a column, an error is reported through IpuUtility.error before the
        // trailing comma is cut.
        if (isUpdateEmpty) {
            IpuUtility.error("SQL更新内容不能为空");
        }
        // 去除最后的逗号
        updateSQL.setLength(updateSQL.length() - 1);
        return updateSQL.toString();
    }

    /**
     * 将data数据整合入param中
     *
     * @param table     表格
     * @param data      更新数据集
     * @param condition sql中需要的参数集
     */
    public static Map<String, Object> mergeUpdateParam(TableEntity table, Map<String, Object> data, Map<String, Object> condition) {
        Iterator<String> iter = data.keySet().iterator();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            // Uses the same table.contains filter as the two-argument createUpdateSql, so data
            // {NAME:"b"} and condition {ID:1} become {ID:1, UPDATE_NAME:"b"}; the condition map
            // itself is changed and returned.
            if (table.contains(key)) {
                condition.put(UPDARE_PREFIX + key, data.get(key));
            }
        }
        return condition;
    }

    /**
     * 根据表格,创建数据删除的sql语句
     *
     * @param table 表格
     * @return 生成数据删除的sql语句
     */
    public static String createDeleteSql(TableEntity table) {
        return createDeleteSql(table, false);
    }

    /**
     * 根据表格,创建数据删除的sql语句
     *
     * @param table 表格
     * @return 生成数据删除的sql语句
     */
    public static String createDeleteSql(TableEntity table, boolean isIoTDB) {
        String tableName = table.getName();
        StringBuilder deleteSql = new StringBuilder("delete from ").append(tableName);
        // Under IoTDB the table name is treated as a path and gets ".*", so "root.sg" becomes
        // "delete from root.sg.*".
        if (isIoTDB) {
            deleteSql.append(".* ");
        }

        // The trailing space lets a condition from createSqlContion be appended directly.
        deleteSql.append(" ");
        return deleteSql.toString();
    }

    /**
     * 根据表格生成，查询总数的语句
     *
     * @param table 表格
     * @return 查询数量语句
     */
    public static String createCountSql(TableEntity table) {
        String tableName = table.getName();
        // Ends with a space so a WHERE clause can follow directly.
        StringBuilder countSql = new StringBuilder("select count(1) from ").append(tableName).append(" ");
        return countSql.toString();
    }

    /**
     * 根据keys内的字段转化为where中使用的#{BeanName}
     *
     * @param table         表
     * @param keys          检查条件
     * @param isMatchColumn keys中的key是否与table中字段匹配
     * @return sql
     */
    public static String createSqlContion(TableEntity table, String[] keys, boolean isMatchColumn) {
        StringBuilder sql = new StringBuilder();
        String key;
        int len = keys.length;
        boolean isFirst = true;
        // The first matching key opens with " where " and later ones with " and "; if no key
        // matches, the result is "" and no condition is added. Keys {"ID","X"}, where X is not a
        // column and isMatchColumn is false, give " where ID = #{ID} ".
        for (int i = 0; i < len; i++) {
            key = keys[i];
            if (table.contains(key)) {
                if (isFirst) {
                    sql.append(" where ").append(key).append(" = #{").append(key).append("} ");
                    isFirst = false;
                } else {
                    sql.append(" and ").append(key).append(" = #{").append(key).append("} ");
                }
            } else {
                if (isMatchColumn) {
                    IpuUtility.errorCode("IPU_DB_14", new String[]{key, table.getName()});
                }
            }
        }
        return sql.toString();
    }

    /**
     * 根据condition内的字段转化为where中使用的#{BeanName}
     *
     * @param table 表
     * @return sql
     */
    public static String createSqlContion(TableEntity table, Map<String, Object> condition, boolean isMatchColumn) {
        StringBuilder sql = new StringBuilder();
        String key;
        // Only the key names of the condition map are used, with the same rules as the array
        // variant; the values are bound later by name.
        String[] keys = condition.keySet().toArray(new String[]{});
        int len = keys.length;
        boolean isFirst = true;
        for (int i = 0; i < len; i++) {
            key = keys[i];
            if (table.contains(key)) {
                if (isFirst) {
                    sql.append(" where ").append(key).append(" = #{").append(key).append("} ");
                    isFirst = false;
                } else {
                    sql.append(" and ").append(key).append(" = #{").append(key).append("} ");
                }
            } else {
                if (isMatchColumn) {
                    IpuUtility.errorCode("IPU_DB_14", new String[]{key, table.getName()});
                }
            }
        }
        return sql.toString();
    }
}
