package com.ai.ipu.database.sql;

import com.ai.ipu.basic.doc.NonJavaDoc;

import org.apache.ibatis.jdbc.SQL;

/**
 * sql 解析器。
 */
@NonJavaDoc
public class SqlParser extends SQL {


}
