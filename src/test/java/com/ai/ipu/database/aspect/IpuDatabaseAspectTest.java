/*
 * Runs the database aspect over a Spring-registered controller and checks what happens to the
 * session. A mapped method that returns commits and closes the session, one that throws rolls it
 * back and closes it, and an unmapped method leaves it open. Each test takes the named session
 * before the call, so it checks the very session the aspect ends.
 */
package com.ai.ipu.database.aspect;

import static com.ai.ipu.database.TestDb.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ai.ipu.database.TestDb;
import com.ai.ipu.database.config.IpuDatabaseBeanConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.example.controller.UserController;

import java.util.Collections;

import org.apache.ibatis.executor.ExecutorException;
import org.apache.ibatis.session.SqlSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.env.MapPropertySource;

public class IpuDatabaseAspectTest {

    /**
     * Switches on proxying so IpuDatabaseAspect's advice wraps the UserController bean.
     */
    @EnableAspectJAutoProxy
    static class AopConfig {
    }

    private AnnotationConfigApplicationContext context;

    @Before
    public void startContext() throws Exception {
        TestDb.execute("create table if not exists ipu_test_web (id int primary key, name varchar(10))",
                "delete from ipu_test_web");
        context = new AnnotationConfigApplicationContext();
        // addFirst puts this source ahead of the others, so ipu.database.name resolves to test,
        // the name the tests pass to SqlSessionManager.
        context.getEnvironment().getPropertySources().addFirst(
                new MapPropertySource("test", Collections.singletonMap("ipu.database.name", "test")));
        context.register(AopConfig.class, IpuDatabaseBeanConfig.class, IpuDatabaseAspect.class, UserController.class);
        context.refresh();
    }

    @After
    public void stopContext() {
        context.close();
        // Closes any session a test left open, as the unmapped-method test does, so none carries
        // into the next test.
        SqlSessionManager.closeAll();
    }

    @Test
    public void commitsAndClosesAfterTheMethod() throws Exception {
        SqlSession session = SqlSessionManager.takeSqlSession("test");
        assertEquals(1, context.getBean(UserController.class).add(param("id", 1, "name", "ann")));
        assertEquals(1, TestDb.count("ipu_test_web"));
        assertClosed(session);
    }

    @Test
    public void rollsBackAndClosesWhenTheMethodThrows() throws Exception {
        SqlSession session = SqlSessionManager.takeSqlSession("test");
        try {
            context.getBean(UserController.class).addThenFail(param("id", 2, "name", "bob"));
            fail("exception expected");
        } catch (IllegalStateException e) {
            // A zero count shows that the insert made before the exception was rolled back.
            assertEquals(0, TestDb.count("ipu_test_web"));
        }
        assertClosed(session);
    }

    @Test
    public void leavesMethodsWithoutRequestMappingAlone() throws Exception {
        SqlSession session = SqlSessionManager.takeSqlSession("test");
        assertEquals(0, context.getBean(UserController.class).count());
        // Getting the same object back means the call neither closed nor replaced the session.
        assertSame(session, SqlSessionManager.takeSqlSession("test"));
    }

    /**
     * A closed MyBatis session throws ExecutorException from getConnection, so reaching fail means
     * the session was still open.
     */
    private static void assertClosed(SqlSession session) {
        try {
            session.getConnection();
            fail("session still open");
        } catch (ExecutorException e) {
            // 会话已关闭
        }
    }

}
