package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs queued Runnables on a single daemon worker thread.
 */
public final class WorkerPool2 {
	boolean running = true;

	Object lock = new Object();
	
	private PoolWorker[] workers;
	private List queue;

	public WorkerPool2(String name) {
		queue = new LinkedList();
		workers = new PoolWorker[1];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new PoolWorker(name, this, i);
			workers[i].setDaemon(true);
			workers[i].start();
		}
		
		// At JVM exit this stops the workers unless shutdown already ran. Calling shutdown twice
		// throws, so running is checked under shutdown's own monitor.
		Runtime.getRuntime().addShutdownHook(new Thread() {
				public final void run() {
					synchronized (WorkerPool2.this) { if (running) shutdown(); }
				}
			});
	}

	/**
	 * Blocks until a task is queued and returns null once running is false. Whatever adds to queue
	 * must notify lock, or the worker keeps waiting.
	 */
	public final Runnable take() {
		while (running) {
			synchronized (queue) {
				if (queue.size() > 0) {
					Runnable r = (Runnable) queue.remove(0);
					if (r != null) return r;
				}
			}
			
			synchronized (lock) {
				// Interruptions are ignored, and the loop re-checks running and the queue. Both are
				// checked again under lock, so a notify sent since the check above is not missed.
				try { if (running && queue.isEmpty()) lock.wait(); }
				catch (InterruptedException ie) { }
			}
		}
		
		return null;
	}

	public final synchronized void shutdown() {
		if (!running) throw new IllegalStateException("Already shutdown");
		
		// Workers are flagged first and then woken, so each one sees running false, gets null from
		// take and exits.
		running = false;
		
		for (PoolWorker worker : workers) {
			worker.requestStop();
		}
		
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
