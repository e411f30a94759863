/*
 * Declares table-level writes by table name: insert from a data map, and update or delete driven
 * by either the data map or a separate condition map. Each update and delete comes in a pair of
 * overloads, one with and one without a boolean isNullAutoRemove flag. Every method returns an
 * int.
 */
package com.ai.ipu.database.dao;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.util.Map;

@NonJavaDoc
public interface ITableDmlDao {

	int insert(String table, Map<String, Object> data) throws Exception;

	int update(String table, Map<String, Object> data, boolean isNullAutoRemove) throws Exception;

	int update(String table, Map<String, Object> data) throws Exception;

	int updateByCond(String table, Map<String, Object> data, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception;

	int updateByCond(String table, Map<String, Object> data, Map<String, Object> cond) throws Exception;

	int delete(String table, Map<String, Object> param, boolean isNullAutoRemove) throws Exception;

	int delete(String table, Map<String, Object> param) throws Exception;

	int deleteByCond(String table, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception;

	int deleteByCond(String table, Map<String, Object> cond) throws Exception;

}
