package com.pelverix.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import api.ApiClient;
import api.UserApi;
import roboguice.RoboGuice;

/**
 * The manifest's Application starts and its injector serves GuiceModule's bindings.
 */
@RunWith(RobolectricTestRunner.class)
public class SupperApplicationTest {

    /**
     * The start-up config refresh goes to a closed local port, not to the named host.
     */
    @BeforeClass
    public static void pointServerAway() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes at the end of the block, so
        // connections to that port are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    @AfterClass
    public static void clearServer() {
        // Classes that run later still reach only the local machine.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void applicationStartsWithGuiceModuleInjector() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SupperApplication);
        assertSame(RuntimeEnvironment.getApplication(), SupperApplication.getInstance());
        // The injector is the one RoboGuice keeps for the application returned by getInstance.
        Injector injector = RoboGuice.getInjector(SupperApplication.getInstance());
        UserApi api = injector.getInstance(UserApi.class);
        assertNotNull(api);
        // GuiceModule binds the APIs as singletons
        assertSame(api, injector.getInstance(UserApi.class));
        assertTrue(SupperApplication.getScreenWidth() > 0);
    }
}
