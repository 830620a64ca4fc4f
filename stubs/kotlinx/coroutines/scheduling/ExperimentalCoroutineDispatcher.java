// Stand-in (stubs/): kotlinx-coroutines 1.6+ dropped this class, which ktor-client-core 1.6.x still needs.
package kotlinx.coroutines.scheduling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * For ktor-client-core 1.6.x (io.ktor.client.utils.ClosableBlockingDispatcher), which only calls
 * the constructor, blocking(int) and close().
 */
public class ExperimentalCoroutineDispatcher implements java.io.Closeable {
    private final ExecutorService pool;
    private final CoroutineDispatcher dispatcher;

    public ExperimentalCoroutineDispatcher(int corePoolSize, int maxPoolSize, String schedulerName) {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, schedulerName);
            t.setDaemon(true);
            return t;
        });
        dispatcher = ExecutorsKt.from(pool);
    }

    /**
     * Ignores parallelism, unlike kotlinx.coroutines, which requires it positive and caps blocking
     * tasks at it.
     */
    public CoroutineDispatcher blocking(int parallelism) { return dispatcher; }

    @Override public void close() { pool.shutdown(); }
}
