/*
 * Runs tasks taken from its pool one after another until requestStop clears its flag.
 */
package unnamed;

final class PoolWorker extends Thread {
	WorkerPool2 pool;
	private volatile boolean running = true;

	PoolWorker(String name, WorkerPool2 pool, int index) {
		super(name + "[" + index + "]");
		this.pool = pool;
	}
	
	public final void requestStop() {
		running = false;
	}

	public final void run() {
		while (running) {
			// Null comes back once the pool stops running.
			Runnable r = pool.take();
			if (r != null) {
				// A failing task is printed and skipped, so the thread goes on.
				try { r.run(); }
				catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
}
