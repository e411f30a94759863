/*
 * Keeps a process-wide map from database name to DatabaseEntity, creating an entry on first use,
 * and stores or looks up table data within it. Both public methods are synchronized on the class,
 * which guards the shared HashMap.
 */
package com.ai.ipu.database.cache;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.database.entity.DatabaseEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.util.HashMap;
import java.util.Map;

@NonJavaDoc
public class DbCache {
    // 表缓存
    private static final Map<String, DatabaseEntity> dbCache = new HashMap<>();

    /**
     * Not synchronized itself; it relies on callers holding the class lock, because it may insert
     * into the HashMap.
     */
    private static DatabaseEntity getDatabase(String dbName) {
        DatabaseEntity dbEntity = dbCache.get(dbName);
        if (dbEntity == null) {
            dbEntity = new DatabaseEntity();
            dbCache.put(dbName, dbEntity);
        }
        return dbEntity;
    }

    /**
     * 放入缓存
     *
     * @param dbName      数据库名
     * @param tableEntity 表数据
     */
    public static synchronized void put(String dbName, TableEntity tableEntity) {
        DatabaseEntity dbEntity = getDatabase(dbName);
        dbEntity.putTables(tableEntity);
    }

    /**
     * 获取表数据
     *
     * @param dbName    数据库名
     * @param tableName 表名
     * @return 表数据
     */
    public static synchronized TableEntity getTable(String dbName, String tableName) {
        // Looking up an unknown database name still creates and caches an empty DatabaseEntity as
        // a side effect.
        DatabaseEntity dbEntity = getDatabase(dbName);
        return (TableEntity) dbEntity.getTables().get(tableName);
    }
}
