// Stand-in for the host platform's ThreadPools: named pools of daemon worker threads.
package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private static final List<ThreadPoolExecutor> POOLS = new CopyOnWriteArrayList<>();

    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        POOLS.add(pool);
        return pool;
    }

    /** Stand-in runtime: waits (at most ten seconds) until every task given to the pools has run, as time passes for the client. */
    public static void awaitIdle() {
        long deadline = System.currentTimeMillis() + 10_000L;
        while (POOLS.stream().anyMatch(pool -> pool.getCompletedTaskCount() < pool.getTaskCount()) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
