/*
 * Base DAO that holds a connection name and an optional MyBatis config file name, both fixed at
 * construction. Subclasses read mybatisConfig to choose how a session is obtained, and null means
 * none was given.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.util.IpuUtility;

import java.io.IOException;

/**
 * 封装Dao
 */
@NonJavaDoc
public abstract class AbstractDao {

	static {
		// Runs once when the class loads, so the exception message codes are registered before any
		// subclass instance exists.
		IpuUtility.registerCode("com/ai/ipu/database/exception_messages");
	}

	/**
	 * 配置的连接池名称
	 */
	protected final String connName;

	/**
	 * mybatis加载配置文件名称
	 */
	protected final String mybatisConfig;

	/**
	 * 构造一行Map数据读写Dao
	 *
	 */
	public AbstractDao(String connName) throws IOException {
		this.connName = connName;
		// Null here marks the default-config case that SqlDao.takeSqlMapper checks.
		this.mybatisConfig = null;
	}

	/**
	 * 构造一行Map数据读写Dao
	 *
	 */
	public AbstractDao(String mybatisConfig, String connName) throws IOException {
		this.mybatisConfig = mybatisConfig;
		this.connName = connName;
	}

	public String getMybatisConfig() {
		return this.mybatisConfig;
	}
	
}
