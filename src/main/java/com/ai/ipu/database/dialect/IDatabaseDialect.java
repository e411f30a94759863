package com.ai.ipu.database.dialect;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

/**
 * Table metadata lookups for a named connection. Callers must allow for null results, which the
 * Oracle dialect returns.
 */
@NonJavaDoc
public interface IDatabaseDialect {

    /**
     * 获得表的主键
     *
     * @param connName
     * @param tableName
     * @return
     * @throws SQLException
     * @throws IOException
     */
    String[] takePrimaryKeys(String connName, String tableName) throws SQLException, IOException;

    /**
     * 获得表的字段注释
     *
     * @param tableName
     * @return
     * @throws SQLException
     * @throws IOException
     */
    Map<String, String> takeColumnComments(String connName, String tableName) throws SQLException, IOException;

}
