/*
 * Copies the current page's rows from a PageHelper Page into a plain list and keeps its page
 * number, page size and total count.
 */
package com.ai.ipu.database.page;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.github.pagehelper.Page;

import java.util.ArrayList;

/**
 * 分页查询结果：当前页的数据，以及页码、每页条数和总条数。
 */
@NonJavaDoc
public class IpuPage<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private final int pageNum;

    private final int pageSize;

    private final long total;

    public IpuPage(Page<E> page) {
        // The rows are copied at construction; later changes to the Page are not reflected.
        super(page);
        this.pageNum = page.getPageNum();
        this.pageSize = page.getPageSize();
        this.total = page.getTotal();
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotal() {
        return total;
    }

}
