/*
 * Base for business DAOs: each instance builds one BasicDao for the given connection name and
 * exposes it to subclasses and callers.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.IOException;

/**
 * 业务Dao
 */
@NonJavaDoc
public abstract class AbstractBizDao {

	protected final BasicDao dao;

	/**
	 * 构造一行Map数据读写Dao
	 *
	 */
	public AbstractBizDao(String connName) throws IOException {
		this.dao = new BasicDao(connName);
	}
	
	public BasicDao getBasicDao() {
		return dao;
	}
	
}
