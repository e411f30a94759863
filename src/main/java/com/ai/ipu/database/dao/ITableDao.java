/*
 * Joins the table read and table write contracts into one DAO type.
 */
package com.ai.ipu.database.dao;

import com.ai.ipu.basic.doc.NonJavaDoc;

@NonJavaDoc
public interface ITableDao extends ITableDqlDao, ITableDmlDao {

}
