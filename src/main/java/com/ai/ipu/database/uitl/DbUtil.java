/*
 * Static SQL helpers: a variable-name character test, and an escaper that lets a name such as a
 * table name match literally in JDBC metadata pattern searches.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 数据库工具类
 */
@NonJavaDoc
public class DbUtil {

    /**
     * 是否为sql变量名中的字符（字母、数字或下划线）
     *
     * @param c 字符
     * @return boolean
     */
    public static boolean isVariableChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * 转义元数据查询模式中的通配符（_和%），使名称按原样匹配
     *
     * @param dbMetaData 数据库元数据
     * @param name       表名等名称
     * @return 转义后的查询模式
     */
    public static String escapeSearchPattern(DatabaseMetaData dbMetaData, String name) throws SQLException {
        String escape = dbMetaData.getSearchStringEscape();
        // The escape is doubled first so that the escapes added next for _ and % are not doubled
        // again; with escape \, a_b becomes a\_b.
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

}
