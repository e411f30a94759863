package com.ai.ipu.database.dao;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * Runs raw SQL strings through the MyBatis mapper of one connection. Overloads taking param bind
 * named values into the statement. Overloads taking pageNum and pageSize page the result, with
 * page 1 as the first page. Update, insert and delete return the int from the write.
 */
@NonJavaDoc
public interface ISqlDao {

	/**
	 * 执行查询第一条语句
    *
	 */
	Map<String, Object> executeSelectFirst(String sql) throws Exception;

	/**
	 * Same as the one-argument form, with the values from param bound into the statement.
	 */
	Map<String, Object> executeSelectFirst(String sql, Map<String, Object> param) throws Exception;
	
	/**
	 * Kept apart from executeSelectFirst and also returns a single row map.
	 */
	Map<String, Object> executeSelectOne(String sql) throws Exception;

	Map<String, Object> executeSelectOne(String sql, Map<String, Object> param) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql) throws Exception;

	<Type> List<Type> executeSelect(String sql, Class<Type> resultType) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param pageNum  第x页，从1开始
	 * @param pageSize 每页y条数据
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql, int pageNum, int pageSize) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param rowBounds
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql, RowBounds rowBounds) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param param
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param param
	 * @param pageNum  第x页，从1开始
	 * @param pageSize 每页y条数据
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, int pageNum, int pageSize) throws Exception;

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param param
	 * @param rowBounds
	 * @return
	 */
	List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, RowBounds rowBounds) throws Exception;

	/**
	 * 执行修改语句
	 *
	 * @param sql
	 * @return
	 */
	int executeUpdate(String sql) throws Exception;

	/**
	 * 执行修改语句
	 *
	 * @param sql
	 * @param param
	 * @return
	 */
	int executeUpdate(String sql, Map<String, Object> param) throws Exception;

	/**
	 * 执行插入语句
	 *
	 * @param sql
	 * @return
	 */
	int executeInsert(String sql) throws Exception;

	/**
	 * 执行插入语句
	 *
	 * @param sql
	 * @param param
	 * @return
	 */
	int executeInsert(String sql, Map<String, Object> param) throws Exception;

	/**
	 * 执行删除语句
	 *
	 * @param sql
	 * @return
	 */
	int executeDelete(String sql) throws Exception;

	/**
	 * 执行删除语句
	 *
	 * @param sql
	 * @param param
	 * @return
	 */
	int executeDelete(String sql, Map<String, Object> param) throws Exception;

}
