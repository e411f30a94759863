/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;

/**
 * 数据库操作异常
 */
@NonJavaDoc
public class IpuDatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IpuDatabaseException(String message) {
        super(message);
    }

}
