/*
 * Wraps each matched controller request method so that all database sessions held by
 * SqlSessionManager are committed after the method returns normally, rolled back if it throws, and
 * closed in either case.
 */
package com.ai.ipu.database.aspect;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.database.conn.SqlSessionManager;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class IpuDatabaseAspect {

    private static transient ILogger log = IpuLoggerFactory.createLogger(IpuDatabaseAspect.class);

    // 标注@RequestMapping或以它标注的注解（@GetMapping、@PostMapping等）的控制器方法
    @Pointcut("execution(* com..control*..*.*(..))&&(@annotation(org.springframework.web.bind.annotation.RequestMapping)"
            + "||execution(@(@org.springframework.web.bind.annotation.RequestMapping *) * *(..)))")
    public void ipuCachePointcut() {
    }

    @Around("ipuCachePointcut()")
    public Object aroundMethod(ProceedingJoinPoint jp) throws Throwable {
        Object result = null;
        try {
            result = jp.proceed();
            log.debug("数据库连接全量提交");
            long start = System.currentTimeMillis();
            // Commit sits inside the try, so a failure while committing is also caught and leads
            // to a rollback before the throwable is rethrown.
            SqlSessionManager.commitAll();
            log.debug("提交数据库连接耗时：" + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            log.debug("数据库连接全量回滚");
            SqlSessionManager.rollbackAll();
            // Rethrowing passes the original error on to the caller, and the finally block still
            // closes the sessions first.
            throw e;
        } finally {
            // 关闭连接
            log.debug("数据库连接全量回收");
            // Runs after either commit or rollback, so sessions are released on both paths.
            SqlSessionManager.closeAll();
        }
        return result;
    }

}
