/*
 * Validates a value against a column's metadata before it is written. check treats an empty string
 * like null for non-nullable columns, then picks a type-specific check by JDBC type code. Each
 * type-specific check parses the value's String.valueOf form and reports a numbered error code
 * with the column name when the value does not fit. Separately, a static map records, per table
 * name, whether such validation is switched on; registeCheck writes it and isCheck reads it.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.database.entity.ColumnEntity;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据表检测工具类。
 */
@NonJavaDoc
public class ColumnCheckUtil {
    /**
     * 表检测
     */
    private static final Map<String, Boolean> checkTableNames = new HashMap<>();

    /**
     * 检测对应的字段类型和检测值。
     *
     * @param column 字段
     * @param value  检测的值
     */
    public static void check(ColumnEntity column, Object value) {
        // A non-nullable column rejects both null and "", while a nullable one lets null stop at
        // the early return; "" still goes on to the type checks, so on a nullable INTEGER column
        // it fails the parse.
        if (!column.isNullable() && (value == null || "".equals(value))) {
            IpuUtility.errorCode("IPU_DB_20", new String[]{column.getName()});
        }
        if (value == null) {
            return;
        }

        // Type codes other than these five get no check beyond the nullability rule.
        switch (column.getType()) {
            case Types.DECIMAL:
                checkDecimal(column, value);
                break;
            case Types.INTEGER:
                checkInt(column, value);
                break;
            case Types.VARCHAR:
                checkString(column, value);
                break;
            case Types.DATE:
                checkDate(column, value);
                break;
            case Types.TIMESTAMP:
                checkDatetime(column, value);
                break;
            default:
        }

    }

    /**
     * 检测decimal
     *
     * @param column decimal字段
     * @param value  检测值
     */
    static void checkDecimal(ColumnEntity column, Object value) {
        BigDecimal db = null;
        try {
            // Any object works here because its string form is parsed; for example the Double 1.5
            // becomes "1.5".
            db = new BigDecimal(String.valueOf(value));
        } catch (Exception e) {
            IpuUtility.errorCode("IPU_DB_21", new String[]{column.getName()});
        }

        // Precision counts all significant digits; for example "123.45" has precision 5, so it
        // fails on a column of precision 4.
        if (db.precision() > column.getPrecision()) {
            IpuUtility.errorCode("IPU_DB_21", new String[]{column.getName()});
        }

        // Scale counts digits after the point; for example "1.234" has scale 3 and fails on a
        // column of scale 2.
        if (db.scale() > column.getScale()) {
            IpuUtility.errorCode("IPU_DB_21", new String[]{column.getName()});
        }
    }

    /**
     * 检测int
     *
     * @param column int字段
     * @param value  检测值
     */
    static void checkInt(ColumnEntity column, Object value) {
        try {
            // Only whole numbers in int range pass; "12.0" and "3000000000" both fail.
            Integer.parseInt(String.valueOf(value));
        } catch (Exception e) {
            IpuUtility.errorCode("IPU_DB_22", new String[]{column.getName()});
        }
    }

    /**
     * 检测string
     *
     * @param column varchar字段
     * @param value  检测值
     */
    static void checkString(ColumnEntity column, Object value) {
        // The limit compares char count, not bytes, against the column size; the size is passed
        // along so the message can show it.
        if (String.valueOf(value).length() > column.getSize()) {
            IpuUtility.errorCode("IPU_DB_23", new String[]{column.getName(), String.valueOf(column.getSize())});
        }
    }

    /**
     * 检测date
     *
     * @param column date字段
     * @param value  检测值
     */
    static void checkDate(ColumnEntity column, Object value) {
        try {
            // Date.valueOf accepts only the yyyy-[m]m-[d]d form; a string carrying a time part
            // fails.
            Date.valueOf(String.valueOf(value));
        } catch (Exception e) {
            IpuUtility.errorCode("IPU_DB_24", new String[]{column.getName()});
        }
    }

    /**
     * 检测sqldatetime
     *
     * @param column sqldatetime字段
     * @param value  检测值
     */
    static void checkDatetime(ColumnEntity column, Object value) {
        try {
            // Timestamp.valueOf needs a date and a time (yyyy-[m]m-[d]d hh:mm:ss[.f...]); a
            // date-only string such as "2000-01-01" fails.
            Timestamp.valueOf(String.valueOf(value));
        } catch (Exception e) {
            IpuUtility.errorCode("IPU_DB_25", new String[]{column.getName()});
        }
    }


    /**
     * 注册是否需要对数据进行校验。
     *
     * @param tableName 表名
     * @param isCheck   是否校验
     */
    public static void registeCheck(String tableName, boolean isCheck) {
        checkTableNames.put(tableName, isCheck);
    }


    public static boolean isCheck(String tableName) {
        // Tables never registered, or registered with false, both give false.
        return Boolean.TRUE.equals(checkTableNames.get(tableName));
    }
}
