package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 线程池
 * </p>
 * 
 */
final class WorkerPool {

    private List queue = new LinkedList();//队列
    Object lock = new Object();//锁对象，用于等待
    boolean running = true;//标志,用于停止线程池
    private WorkerThread[] threads;//工作线程数组

    /**
     * <p>
     * 初始化线程池,创建线程
     * </p>
     * 
     * @param threadName
     *            工作线程名称前缀
     */
    public WorkerPool(String threadName) {

        // One worker only, so tasks run one at a time in submission order.
        this.threads = new WorkerThread[1];

        //创建工作线程
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new WorkerThread(threadName, this, i);
            // Daemon workers do not keep the process alive on their own.
            threads[i].setDaemon(true);
            threads[i].start();
        }

        //添加关闭线程池的钩子线程，以保证在停止应用时能够正确回收资源
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public final void run() {

                // shutdown throws once the pool is stopped, so the hook calls it only while
                // running, checked under shutdown's own monitor.
                synchronized (WorkerPool.this) {
                    if (WorkerPool.this.running == true) {

                        WorkerPool.this.shutdown();
                    }
                }
            }
        });
    }

    /**
     * <p>
     * 写入任务
     * </p>
     * 
     * @param task
     *            工作任务Runnable实例
     */
    public final synchronized void submit(Runnable task) {

        // The queue has its own monitor. Waiting happens on lock, so adding a task never blocks on
        // a sleeping worker.
        synchronized (queue) {
            queue.add(task);
        }

        //通知等待线程，队列中增加了任务
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * <p>
     * 取出任务，线程暂停等待
     * </p>
     * 
     * @return Runnable 工作任务Runnable实例，为线程池停止时返回null
     */
    public final Runnable take() {

        Runnable task = null;

        while (this.running == true) {

            synchronized (queue) {
                if (queue.size() > 0) {
                    task = (Runnable) queue.remove(0);

                    if (task != null) {
                        break;
                    }
                }
            }

            synchronized (lock) {
                try {
                    // Checked again under lock: a submit or shutdown since the check above has
                    // either notified before this, or notifies once this waits.
                    if (this.running == true && queue.isEmpty()) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {}
            }
        }

        return task;
    }

    /**
     * <p>
     * 停止线程池，销毁资源
     * </p>
     */
    public final synchronized void shutdown() {

        if (this.running == false) {

            throw new IllegalStateException("Already shutdown");
        }

        // Cleared before waking the workers, so woken threads see the stop and leave take with
        // null.
        this.running = false;

        //给各个线程发出退出信号
        for (WorkerThread thread : threads) {
            thread.terminate();
        }

        //通知等待线程
        synchronized (lock) {
            lock.notifyAll();
        }
    }

}
