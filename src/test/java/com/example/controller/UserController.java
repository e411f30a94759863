/*
 * Test controller whose mapped methods insert into ipu_test_web through the table Dao, one
 * returning normally and one throwing afterwards, while the unmapped count reads through the SQL
 * Dao.
 */
package com.example.controller;

import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.dao.ITableDao;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 测试用控制器：通过注入的Dao写入和读取
 */
public class UserController {

    @Autowired
    private ITableDao tableDao;

    @Autowired
    private ISqlDao sqlDao;

    /**
     * PostMapping carries RequestMapping as a meta-annotation, so the aspect treats add as mapped
     * too.
     */
    @PostMapping("/add")
    public int add(Map<String, Object> user) throws Exception {
        tableDao.insert("ipu_test_web", user);
        return count();
    }

    @RequestMapping("/addThenFail")
    public int addThenFail(Map<String, Object> user) throws Exception {
        tableDao.insert("ipu_test_web", user);
        throw new IllegalStateException("写入后失败");
    }

    public int count() throws Exception {
        return sqlDao.executeSelect("select * from ipu_test_web").size();
    }

}
