/*
 * Holds the metadata of one table column; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, so every field takes part in equality.
 */
package com.ai.ipu.database.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;

import lombok.Data;

/**
 * 数据库表字段实体类。
 */
@NonJavaDoc
@Data
public class ColumnEntity {
    /**
     * 字段名
     */
    private String name;
    /**
     * 字段类型，java.sql.Types
     */
    private int type;
    /**
     * 字段长度
     */
    private int size;
    /**
     * 是否可为空
     */
    private boolean nullable;
    /**
     * 小数位数
     */
    private int scale;
    /**
     * 数据库中的类型名
     */
    private String typeName;
    /**
     * 对应的java类名
     */
    private String className;
    /**
     * 精度
     */
    private int precision;
    /**
     * Primitive fields default to 0 or false and String fields to null until set.
     */
    private String catalog;
    private String schema;
    /**
     * 是否自增
     */
    private boolean autoIncrement;
    /**
     * 字段注释
     */
    private String comment;
    /**
     * 是否主键
     */
    private boolean key;
}
