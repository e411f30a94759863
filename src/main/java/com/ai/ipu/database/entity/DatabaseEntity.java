/*
 * Groups one database's table metadata, keyed by table name.
 */
package com.ai.ipu.database.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库实体类，按表名保存表数据。
 */
@NonJavaDoc
public class DatabaseEntity {

    /**
     * 表名与表的Map集合
     */
    private final Map<String, TableEntity> tables = new HashMap<String, TableEntity>();

    public Map<String, TableEntity> getTables() {
        // Returns the live map, so callers' changes affect this entity.
        return tables;
    }

    /**
     * 将表名和表实体添加到该数据库的表 Map。
     *
     * @param tableEntity 表实体
     */
    public void putTables(TableEntity tableEntity) {
        // A table with the same name replaces the earlier one.
        tables.put(tableEntity.getName(), tableEntity);
    }
}
