/*
 * Business DAOs build on this class to read and write single tables as maps through TableDao.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.IOException;

/**
 * 业务Dao使用的基础Dao，以Map读写单表数据
 */
@NonJavaDoc
public class BasicDao extends TableDao {

	public BasicDao(String connName) throws IOException {
		super(connName);
	}

}
