/*
 * Parses SQL text with JSqlParser and answers questions about it: the statement kind, the table
 * names it touches, and, for select statements, the select list, the FROM item and whether that
 * FROM item is a subquery. Every public method reparses the string it is given, so nothing is
 * cached between calls, and SQL that will not parse surfaces as JSQLParserException. The
 * select-oriented methods cast the parsed statement to Select and read only a plain select body.
 * The FROM helpers also unwrap WithItem bodies recursively.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.StringReader;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * sql 解析工具类。
 */
@NonJavaDoc
public class SqlParserUtil {

    /**
     * 获取sql的类型。
     *
     * @param sql sql语句
     * @return SqlType sql类型
     */
    public static SqlType getSqlType(String sql) throws JSQLParserException {
        Statement sqlStmt = CCJSqlParserUtil.parse(new StringReader(sql));
        // Maps the parsed statement class to a SqlType by testing each class in turn; e.g. "UPDATE
        // t SET a=1" parses to an Update and returns UPDATE.
        if (sqlStmt instanceof Select) {
            return SqlType.SELECT;
        } else if (sqlStmt instanceof Update) {
            return SqlType.UPDATE;
        } else if (sqlStmt instanceof Insert) {
            return SqlType.INSERT;
        } else if (sqlStmt instanceof Delete) {
            return SqlType.DELETE;
        } else if (sqlStmt instanceof Alter) {
            return SqlType.ALTER;
        } else if (sqlStmt instanceof Drop) {
            return SqlType.DROP;
        } else if (sqlStmt instanceof CreateIndex) {
            return SqlType.CREATE_INDEX;
        } else if (sqlStmt instanceof CreateTable) {
            return SqlType.CREATE_TABLE;
        } else if (sqlStmt instanceof CreateView) {
            return SqlType.CREATE_VIEW;
        } else if (sqlStmt instanceof Execute) {
            return SqlType.EXECUTE;
        } else if (sqlStmt instanceof Merge) {
            return SqlType.MERGE;
        } else if (sqlStmt instanceof Replace) {
            return SqlType.REPLACE;
        } else if (sqlStmt instanceof Truncate) {
            return SqlType.TRUNCATE;
        } else if (sqlStmt instanceof Upsert) {
            return SqlType.UPSERT;
        }
        // A statement that parses but matches none of the classes above returns NONE.
        return SqlType.NONE;
    }

    private static Statement getStatement(String sql) throws JSQLParserException {
        Statement sqlStmt = CCJSqlParserUtil.parse(new StringReader(sql));
        return sqlStmt;
    }

    /**
     * 获取table列表
     *
     * @param sql sql语句
     * @return 表名列表
     * @throws JSQLParserException 解析异常
     */
    public static List<String> getTableList(String sql) throws JSQLParserException {
        //解析sql
        TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
        //找出sql中的表名
        List<String> tableList = tablesNamesFinder.getTableList(getStatement(sql));
        // TablesNamesFinder walks the whole parsed statement, so tables in joins and subqueries
        // are listed along with the main table.
        return tableList;
    }

    public static List<SelectItem> getSelectItems(String sql) throws JSQLParserException {
        // The cast throws ClassCastException when the SQL is not a select, so callers must pass
        // select statements only.
        Select select = (Select) getStatement(sql);
        SelectBody selectBody = select.getSelectBody();
        if (selectBody instanceof PlainSelect) {
            List<SelectItem> selectItems = ((PlainSelect) selectBody).getSelectItems();
            return selectItems;
        }
        // Any body other than a plain select returns null rather than an empty list.
        return null;
    }

    public static FromItem getFromItem(String sql) throws JSQLParserException {
        // Same Select cast as in getSelectItems, so non-select SQL throws ClassCastException here
        // as well.
        Select select = (Select) getStatement(sql);
        SelectBody selectBody = select.getSelectBody();
        return getFromItem(selectBody);
    }

    /**
     * 获取from项
     */
    private static FromItem getFromItem(SelectBody selectBody) {
        if (selectBody instanceof PlainSelect) {
            FromItem fromItem = ((PlainSelect) selectBody).getFromItem();
            return fromItem;
        } else if (selectBody instanceof WithItem) {
            // A WithItem body is unwrapped by recursing into its own select body until a plain
            // select is reached; any other body returns null.
            return getFromItem(((WithItem) selectBody).getSelectBody());
        }
        return null;
    }

    public static SubSelect getSubSelect(String sql) throws JSQLParserException {
        Select select = (Select) getStatement(sql);
        SelectBody selectBody = select.getSelectBody();
        return getSubSelect(selectBody);
    }

    /**
     * 判断from 是否为子查询，是则返回该子查询
     */
    private static SubSelect getSubSelect(SelectBody selectBody) {
        if (selectBody instanceof PlainSelect) {
            FromItem fromItem = ((PlainSelect) selectBody).getFromItem();
            // Only a FROM item that is itself a subquery is returned; e.g. "select * from (select
            // a from t) x" returns the inner select, while "select * from t" returns null.
            if (fromItem instanceof SubSelect) {
                return (SubSelect) fromItem;
            }
        } else if (selectBody instanceof WithItem) {
            return getSubSelect(((WithItem) selectBody).getSelectBody());
        }
        return null;
    }

    /**
     * sql的类型。
     */
    @NonJavaDoc
    public enum SqlType {
        /**
         * NONE is what getSqlType returns for any parsed statement whose class it does not test
         * for.
         */
        ALTER, CREATE_INDEX, CREATE_TABLE, CREATE_VIEW, DELETE, DROP, EXECUTE, INSERT, MERGE, REPLACE, SELECT, TRUNCATE, UPDATE, UPSERT, NONE
    }

}
