/*
 * Works against the data source "test" with a SqlDao and a TableDao. It creates the table if
 * needed, empties it, inserts five rows one map at a time, reads one row back by id, and prints
 * page 2 of a paged select. It ends by calling commitAll and then closeAll on SqlSessionManager.
 */
package example;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.dao.ITableDao;
import com.ai.ipu.database.dao.impl.SqlDao;
import com.ai.ipu.database.dao.impl.TableDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：建表，通过TableDao写入和读取，通过SqlDao分页查询，用SqlSessionManager提交
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ISqlDao sqlDao = new SqlDao("test");
        ITableDao tableDao = new TableDao("test");
        // create table if not exists, followed by the delete, makes a repeated run start from an
        // empty table instead of failing on the existing table or on duplicate ids.
        sqlDao.executeUpdate("create table if not exists ipu_example (id int primary key, name varchar(20))");
        sqlDao.executeDelete("delete from ipu_example");
        for (int id = 1; id <= 5; id++) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", id);
            row.put("name", "user" + id);
            tableDao.insert("ipu_example", row);
        }
        System.out.println("id 2: " + tableDao.select("ipu_example", Collections.<String, Object>singletonMap("id", 2)));
        // Page 2 with a page size of 2 holds the rows with ids 3 and 4, the same case that
        // SqlDaoTest.pagesASelect checks.
        System.out.println("page 2: " + sqlDao.executeSelect("select * from ipu_example order by id", 2, 2));
        // commitAll is called before closeAll, so the commit runs on the sessions that made the
        // inserts and not on new ones.
        SqlSessionManager.commitAll();
        SqlSessionManager.closeAll();
    }

}
