/*
 * Reads and writes one table at a time using maps of column values. Each public method looks up
 * the table's metadata through TableManager for this connection, copies the caller's map, then
 * takes prepared SQL from that metadata or builds it with SqlUtil. The statement and its
 * parameters go to one SqlDao created for the same connection. Overloads without isNullAutoRemove
 * delegate with false, so null values are kept. Key-based methods derive their condition from the
 * metadata's primary-key handling, while the ByCond variants append a condition that SqlUtil
 * builds from the given map.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.database.dao.ITableDao;
import com.ai.ipu.database.entity.TableEntity;
import com.ai.ipu.database.uitl.SqlUtil;
import com.ai.ipu.database.uitl.TableManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以Map读写单表数据的Dao
 */
@NonJavaDoc
public class TableDao extends AbstractDao implements ITableDao {

	/**
	 * 执行语句的Dao，修改时标记会话需要提交
	 */
	private final SqlDao sqlDao;

	public TableDao(String connName) throws IOException {
		super(connName);
		// A separate SqlDao on the same connection name runs every statement this class builds.
		this.sqlDao = new SqlDao(connName);
	}

	@Override
	public Map<String, Object> select(String table, Map<String, Object> param, boolean isNullAutoRemove) throws Exception {
		TableEntity tableEntity = takeTableEntity(table);
		// The key condition is derived from a copy, so the caller's map is left untouched, and the
		// metadata's prepared select SQL is run through executeSelectOne.
		Map<String, Object> keyCondition = tableEntity.getPrimaryKeyCondition(copy(param, isNullAutoRemove), true);
		return sqlDao.executeSelectOne(tableEntity.getSqlEntity().getSelectSql(), keyCondition);
	}

	@Override
	public Map<String, Object> select(String table, Map<String, Object> param) throws Exception {
		// Delegates with false, so null entries in param are kept and passed on.
		return select(table, param, false);
	}

	@Override
	public List<Map<String, Object>> selectByCond(String table, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception {
		TableEntity tableEntity = takeTableEntity(table);
		// The same copied map builds the condition text and supplies the statement parameters, so
		// the two stay consistent; with isNullAutoRemove true, null entries drop out of both.
		Map<String, Object> condition = copy(cond, isNullAutoRemove);
		String sql = tableEntity.getSqlEntity().getBaseSelectSql() + SqlUtil.createSqlContion(tableEntity, condition, true);
		return sqlDao.executeSelect(sql, condition);
	}

	@Override
	public List<Map<String, Object>> selectByCond(String table, Map<String, Object> cond) throws Exception {
		return selectByCond(table, cond, false);
	}

	@Override
	public int insert(String table, Map<String, Object> data) throws Exception {
		// Unlike the other writes, the data map is passed as it is, with no copy and no null
		// removal.
		return sqlDao.executeInsert(takeTableEntity(table).getSqlEntity().getInsertSql(), data);
	}

	@Override
	public int update(String table, Map<String, Object> data, boolean isNullAutoRemove) throws Exception {
		TableEntity tableEntity = takeTableEntity(table);
		// One copied map feeds both the update data and the key condition; for example, with
		// isNullAutoRemove true, {id=1, name=null, age=3} becomes {id=1, age=3}, so name is not
		// passed on at all.
		Map<String, Object> updateData = copy(data, isNullAutoRemove);
		return update(tableEntity, updateData, tableEntity.getPrimaryKeyCondition(updateData, false));
	}

	@Override
	public int update(String table, Map<String, Object> data) throws Exception {
		return update(table, data, false);
	}

	@Override
	public int updateByCond(String table, Map<String, Object> data, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception {
		// Both maps are copied with the same flag; a null cond stays null through copy.
		return update(takeTableEntity(table), copy(data, isNullAutoRemove), copy(cond, isNullAutoRemove));
	}

	@Override
	public int updateByCond(String table, Map<String, Object> data, Map<String, Object> cond) throws Exception {
		return updateByCond(table, data, cond, false);
	}

	@Override
	public int delete(String table, Map<String, Object> param, boolean isNullAutoRemove) throws Exception {
		TableEntity tableEntity = takeTableEntity(table);
		// Deletes by primary key using the metadata's prepared delete SQL, with the key condition
		// taken from the copied map.
		Map<String, Object> keyCondition = tableEntity.getPrimaryKeyCondition(copy(param, isNullAutoRemove), true);
		return sqlDao.executeDelete(tableEntity.getSqlEntity().getDeleteSql(), keyCondition);
	}

	@Override
	public int delete(String table, Map<String, Object> param) throws Exception {
		return delete(table, param, false);
	}

	@Override
	public int deleteByCond(String table, Map<String, Object> cond, boolean isNullAutoRemove) throws Exception {
		TableEntity tableEntity = takeTableEntity(table);
		Map<String, Object> condition = copy(cond, isNullAutoRemove);
		// Base delete SQL plus a condition built from cond; the same copied map is also the
		// parameter source.
		String sql = tableEntity.getSqlEntity().getBaseDeleteSql() + SqlUtil.createSqlContion(tableEntity, condition, true);
		return sqlDao.executeDelete(sql, condition);
	}

	@Override
	public int deleteByCond(String table, Map<String, Object> cond) throws Exception {
		return deleteByCond(table, cond, false);
	}

	/**
	 * 按条件修改：data中主键以外的字段为修改内容
	 */
	private int update(TableEntity tableEntity, Map<String, Object> data, Map<String, Object> condition) throws Exception {
		// The filtered result is used for the SET part of the SQL and, merged with condition by
		// SqlUtil, for the parameters, so both must come from this one map.
		Map<String, Object> updateData = tableEntity.getUpdateData(data);
		String sql = SqlUtil.createUpdateSql(tableEntity, updateData, true) + SqlUtil.createSqlContion(tableEntity, condition, true);
		return sqlDao.executeUpdate(sql, SqlUtil.mergeUpdateParam(tableEntity, updateData, condition));
	}

	private TableEntity takeTableEntity(String table) throws Exception {
		// connName is the connection name held by the parent class; TableManager resolves the
		// metadata by connection and table name.
		return TableManager.takeTableEntity(connName, table);
	}

	/**
	 * 复制数据，isNullAutoRemove为true时去掉值为null的项
	 */
	private static Map<String, Object> copy(Map<String, Object> data, boolean isNullAutoRemove) {
		// A null map stays null instead of becoming an empty map.
		if (data == null) {
			return null;
		}
		// Working on a new HashMap means the caller's map is never modified, even when nulls are
		// removed.
		Map<String, Object> result = new HashMap<String, Object>(data);
		if (isNullAutoRemove) {
			// Removing through the values view drops the whole entry, e.g. {a=1, b=null} becomes
			// {a=1}.
			result.values().removeIf(value -> value == null);
		}
		return result;
	}

}
