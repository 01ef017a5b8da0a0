/*
 * Runs tasks for a WorkerPool: it loops on the pool's blocking take until terminate clears the
 * volatile flag. A null from take, which the pool returns once it stops, is skipped. An Exception
 * thrown by a task is printed without ending the loop, while an Error still ends the thread.
 */
package unnamed;

/**
 * <p>
 * 线程执行体
 * </p>
 * 
 */
final class WorkerThread extends Thread {

    WorkerPool pool;
    private volatile boolean running = true;

    /**
     * <p>
     * 初始化线程
     * </p>
     * 
     * @param pool
     *            WorkerPool实例，主要用于获得任务
     */
    WorkerThread(String threadName, WorkerPool pool, int index) {

        super(threadName + "[" + index + "]");
        this.pool = pool;
    }

    /**
     * <p>
     * 终止线程运行
     * </p>
     */
    public final void terminate() {

        running = false;
    }
    
    @Override
    public final void run() {

        while (running == true) {
            Runnable task = pool.take();

            if (task != null) {
                try {
                    task.run();
                } catch (Exception e) {
                	
                	e.printStackTrace();
                }
            }
        }
    }

}
