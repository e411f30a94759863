/*
 * Holds the metadata of one database table: its name, its primary-key column names, a column map
 * keyed by column name, and the SqlEntity built from it. From this metadata it derives the data
 * maps used by keyed statements. getUpdateData strips the primary keys from a row to leave the
 * columns to set, while getPrimaryKeyCondition extracts and checks the key values used as the
 * condition. getPrimaryKeyCondition reports an error when no primary keys have been set, so
 * setPrimaryKeys must run before it is called.
 */
package com.ai.ipu.database.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.uitl.IpuDatabaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据库表实体类。
 */
@NonJavaDoc
public class TableEntity {

    /**
     * 表名
     */
    private String name;

    /**
     * 主键集合
     */
    private String[] primaryKeys;

    /**
     * 列名与列的Map集合
     */
    private Map<String, ColumnEntity> columns;

    /**
     * 通过表的结构生成的SqlEntity实体
     */
    private SqlEntity sqlEntity;

    /**
     * 构造TableEntity实体。
     */
    public TableEntity(String name) {
        this.name = name;
        // Starts empty and is filled by putColumns or replaced by setColumns.
        this.columns = new HashMap<String, ColumnEntity>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getPrimaryKeys() {
        return primaryKeys;
    }

    public void setPrimaryKeys(String[] primaryKeys) {
        this.primaryKeys = primaryKeys;
    }

    public Map<String, ColumnEntity> getColumns() {
        return columns;
    }

    public void setColumns(Map<String, ColumnEntity> columns) {
        this.columns = columns;
    }

    /**
     * 将列名和列实体添加到该表的列 Map。
     *
     * @param columnEntity 列实体
     */
    public void putColumns(ColumnEntity columnEntity) {
        // Keyed by the column's own name, so a second column with the same name replaces the
        // first.
        columns.put(columnEntity.getName(), columnEntity);
    }

    public SqlEntity getSqlEntity() {
        return sqlEntity;
    }

    public void setSqlEntity(SqlEntity sqlEntity) {
        this.sqlEntity = sqlEntity;
    }

    public boolean contains(String columnName) {
        // When uppercase support is enabled the name is upper-cased before lookup, so the map is
        // expected to hold upper-case keys; e.g. contains("user_id") checks "USER_ID".
        if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())) {
            return columns.containsKey(columnName.toUpperCase());
        }

        return columns.containsKey(columnName);
    }

    /**
     * 获取更新数据。
     *
     * @param data 更新的数据
     * @return Map<String, Object>
     */
    public Map<String, Object> getUpdateData(Map<String, Object> data) {
        // copy data
        Map<String, Object> updateData = new HashMap<String, Object>();
        // The copy lets the primary keys be removed below without changing the caller's map.
        updateData.putAll(data);

        // With null primary keys nothing is removed; otherwise data {ID=1, NAME=a} with key ID
        // yields {NAME=a}.
        if (primaryKeys != null) {
            for (String primaryKey : primaryKeys) {
                if (updateData.containsKey(primaryKey)) {
                    updateData.remove(primaryKey);
                }
            }
        }
        // A row holding only key columns leaves nothing to set, and that is reported through
        // IpuUtility.error.
        if (updateData.isEmpty()) {
            IpuUtility.error("数据库表的修改内容不能为空");
        }

        return updateData;
    }

    /**
     * 获取对象获取主键条件并且检测其合法行。
     *
     * @param data                 数据
     * @param isMatchPrimaryKey    是否完全匹配primaryKey
     * @return Map<String, Object> 返回主键map
     */
    public Map<String, Object> getPrimaryKeyCondition(Map<String, Object> data, boolean isMatchPrimaryKey) {
        // An empty or null row is rejected with IPU_DB_10 before the keys are checked.
        if (data == null || data.isEmpty()) {
            IpuUtility.errorCode(IpuDatabaseException.class, "IPU_DB_10");
        }

        if (primaryKeys == null || primaryKeys.length == 0) {
            IpuUtility.errorCode(IpuDatabaseException.class, "IPU_DB_11");
        }

        Map<String, Object> pkCondition = new HashMap<String, Object>();
        Object value = null;
        for (String primaryKey : primaryKeys) {
            value = data.get(primaryKey);
            // A null or empty-string value counts as a missing key and reports IPU_DB_12 with that
            // key's name.
            if (data.get(primaryKey) == null || "".equals(value)) {
                IpuUtility.errorCode(IpuDatabaseException.class, "IPU_DB_12", new String[]{primaryKey});
            }
            pkCondition.put(primaryKey, data.get(primaryKey));
        }

        // With exact matching, any key in data that is not a primary key reports IPU_DB_13; e.g.
        // data {ID=1, NAME=a} with key ID gives sizes 2 and 1, and NAME is reported.
        if (isMatchPrimaryKey && data.size() != pkCondition.size()) {
            Iterator<String> it = data.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                if (!pkCondition.containsKey(key)) {
                    IpuUtility.errorCode(IpuDatabaseException.class, "IPU_DB_13", new String[]{key});
                }
            }
        }

        return pkCondition;
    }


}
