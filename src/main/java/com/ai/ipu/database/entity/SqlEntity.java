/*
 * Builds and caches the SQL text for one table at construction time, delegating each statement to
 * SqlUtil. The base statements hold the clause without a key condition. The full select, update
 * and delete statements append one primary-key condition built from the table's primary keys,
 * while the insert statement is used unchanged. An IoTDB flag makes the constructor skip the count
 * and update statements. Every value is fixed once the constructor returns, so later changes to
 * the table are not reflected here.
 */
package com.ai.ipu.database.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.database.uitl.SqlUtil;

/**
 * sql语句实体类。
 */
@NonJavaDoc
public class SqlEntity {
    /**
     * 数据库表实体类
     */
    private TableEntity table;
    /**
     * 根据主键查询的基本Sql
     */
    private String baseSelectSql;
    /**
     * 插入记录的基本语句
     */
    private String baseInsertSql;
    /**
     * 根据主键修改的基本Sql
     */
    private String baseUpdateSql;
    /**
     * 根据主键删除的基本Sql
     */
    private String baseDeleteSql;
    /**
     * 根据主键查询的完整SQL语句。
     */
    private String selectSql;
    /**
     * 插入的完整SQL语句。
     */
    private String insertSql;
    /**
     * 修改的完整SQL语句。
     */
    private String updateSql;
    /**
     * 删除的完整SQL语句。
     */
    private String deleteSql;
    /**
     * 获取数据的总条数的统计SQL。
     */
    private String countSql;

    /**
     * 构造SqlEntity.
     *
     * @param table 数据库表实体类
     */
    public SqlEntity(TableEntity table) {
        this.table = table;
        // Defaults to the non-IoTDB build, so the count statement and all four base statements are
        // generated.
        inits();
    }

    /**
     * 构造SqlEntity.
     *
     * @param table   数据库表实体类
     * @param isIoTDB 是否为IoTDB
     */
    public SqlEntity(TableEntity table, boolean isIoTDB) {
        this.table = table;
        inits(isIoTDB);
    }

    private void inits() {
        inits(false);
    }

    /**
     * 初始化sql。
     */
    private void inits(boolean isIoTDB) {
        // For IoTDB tables countSql and baseUpdateSql are never assigned and stay null.
        if (!isIoTDB) {
            countSql = SqlUtil.createCountSql(table);
            baseUpdateSql = SqlUtil.createUpdateSql(table);
        }
        baseSelectSql = SqlUtil.createSelectSql(table, isIoTDB);
        baseDeleteSql = SqlUtil.createDeleteSql(table, isIoTDB);
        baseInsertSql = SqlUtil.createInsertSql(table, isIoTDB);

        // Built once and appended to select, update and delete, so all three filter on the same
        // primary-key columns.
        String sqlContion = SqlUtil.createSqlContion(table, table.getPrimaryKeys(), false);

        selectSql = baseSelectSql + sqlContion;
        // Insert takes no key condition, so the full form is the same string as the base form.
        insertSql = baseInsertSql;
        updateSql = baseUpdateSql + sqlContion;
        deleteSql = baseDeleteSql + sqlContion;
    }


    public TableEntity getTable() {
        return table;
    }


    public String getSelectSql() {
        return selectSql;
    }


    public String getInsertSql() {
        return insertSql;
    }


    public String getUpdateSql() {
        return updateSql;
    }


    public String getDeleteSql() {
        return deleteSql;
    }

    public String getCountSql() {
        return countSql;
    }

    public String getBaseSelectSql() {
        return baseSelectSql;
    }

    public String getBaseInsertSql() {
        return baseInsertSql;
    }

    public String getBaseUpdateSql() {
        return baseUpdateSql;
    }

    public String getBaseDeleteSql() {
        return baseDeleteSql;
    }

    /**
     * 打印sql信息。
     */
    public void print() {
        System.out.println("baseSelectSql=" + baseSelectSql);
        System.out.println("baseInsertSql=" + baseInsertSql);
        System.out.println("baseUpdateSql=" + baseUpdateSql);
        System.out.println("baseDeleteSql=" + baseDeleteSql);

        System.out.println("selectSql=" + selectSql);
        System.out.println("insertSql=" + insertSql);
        System.out.println("updateSql=" + updateSql);
        System.out.println("deleteSql=" + deleteSql);
        System.out.println("countSql=" + countSql);
    }
}
