/*
 * Maps a database type string to a dialect: an exact, case-sensitive "oracle" gives the Oracle
 * dialect. Every other value, including null, gives MySQL.
 */
package com.ai.ipu.database.dialect;

import com.ai.ipu.basic.doc.NonJavaDoc;

@NonJavaDoc
public class DatabaseDialectFactory {

    /**
     * 创建数据库对应的方言实现
     *
     * @param dbType 数据库类型
     */
    public static IDatabaseDialect createDatabaseDialect(String dbType) {
        // Null becomes an empty string so the equals calls cannot throw NullPointerException. An
        // empty string then falls through to the MySQL default.
        dbType = dbType == null ? "" : dbType;
        if (dbType.equals("mysql")) {
            return new MysqlDialectImpl();
        } else if (dbType.equals("oracle")) {
            return new OracleDialectImpl();
        }
        return new MysqlDialectImpl();
    }

}
