/*
 * Holds the name, URL, user name and password of one database connection; Lombok @Data generates
 * the getters, setters, equals, hashCode and toString.
 */
package com.ai.ipu.database.datasource;

import com.ai.ipu.basic.doc.NonJavaDoc;

import lombok.Data;

/**
 * 数据库连接配置。
 */
@NonJavaDoc
@Data
public class DataSourceEntity {
    /**
     * 数据库连接名称
     */
    private String name;
    private String url;
    private String username;
    private String password;
}
