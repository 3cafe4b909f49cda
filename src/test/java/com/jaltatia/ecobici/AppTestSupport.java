package com.jaltatia.ecobici;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jaltatia.ecobici.services.route.LocationUpdatesService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import stubserver.StubServer;

/**
 * Shared by the tests: the stub server on the port the app's server strings name (started once
 * per test run, on a copy of stubs/server/data that each test gets fresh), an empty Realm, and a
 * wait that keeps the main looper running while the app's background work goes on. Like
 * Android, it hands the route service's binder to whoever binds it (Robolectric does not).
 */
public final class AppTestSupport {
    private static final int PORT = 18089;
    private static StubServer server;
    private static Path data;

    private AppTestSupport() {
    }

    /** Fresh server data and an empty Realm; call from @Before. */
    public static StubServer freshStart() {
        try {
            if (data == null) {
                data = Files.createTempDirectory("stub-data");
            }
            try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Files.copy(f, data.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (server == null) {
            server = StubServer.start(PORT, data);
        }
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                Robolectric.buildService(LocationUpdatesService.class, bind).create().get().onBind(bind));
        return server;
    }

    /** The server's data folder, for a test that edits what the server answers. */
    public static Path data() {
        return data;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
