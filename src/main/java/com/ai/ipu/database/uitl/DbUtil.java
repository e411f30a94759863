package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;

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

}
