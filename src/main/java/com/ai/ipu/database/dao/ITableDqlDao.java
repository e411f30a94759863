/*
 * Declares table-level reads: select returns one row map from a parameter map, and selectByCond
 * returns a list of row maps from a condition map, each with and without the isNullAutoRemove
 * flag.
 */
package com.ai.ipu.database.dao;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.util.List;
import java.util.Map;

@NonJavaDoc
public interface ITableDqlDao {

	Map<String, Object> select(String table, Map<String, Object> param, boolean isNullAutoRemove) throws Exception;

	Map<String, Object> select(String table, Map<String, Object> param) throws Exception;

	List<Map<String, Object>> selectByCond(String table, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception;

	List<Map<String, Object>> selectByCond(String table, Map<String, Object> cond) throws Exception;
	
}
