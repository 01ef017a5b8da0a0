/*
 * Runs a single worker thread over a queue guarded by its own lock. submit appends a job and wakes
 * the worker; run takes jobs in order, downloads outside the lock, then delivers after a
 * generation check. The jobs list is the monitor for every field, so cancel and shutdown take
 * effect between downloads. startThread must be called before anything is fetched.
 */
package unnamed;

import java.util.LinkedList;

/**
 * The background downloader NetworkManager drives for bulk tasks. Submitted urls are fetched one
 * at a time, in the order they were submitted, and each body is handed to the thread callback
 * with the bulk id and index it was submitted with. A failed download delivers nothing.
 */
public final class NetworkThread extends Thread {

	public interface ThreadCallback {
		public void onThreadData(byte[] data, int len, int id, int index);
	}

	private static final class Job {
		String url;
		int id;
		int index;
	}

	private final LinkedList<Job> jobs = new LinkedList<Job>();
	private ThreadCallback threadCallback;
	/**
	 * Set before start, so a second startThread returns early rather than calling start twice,
	 * which Thread does not allow.
	 */
	private boolean running = false;
	/**
	 * Raised by cancel(true) and shutdown, so a download already in flight is not delivered.
	 */
	private int generation = 0;

	public NetworkThread() {
		super("NetworkThread");
	}

	public final void setThreadCallback(ThreadCallback callback) {
		synchronized (jobs) {
			threadCallback = callback;
		}
	}

	public final void startThread() {
		synchronized (jobs) {
			if (running)
				return;
			running = true;
		}
		// Called outside the lock. run then waits on jobs until a submit or a shutdown wakes it.
		start();
	}

	public final void submit(String url, int id, int index) {
		Job job = new Job();
		job.url = url;
		job.id = id;
		job.index = index;
		synchronized (jobs) {
			jobs.add(job);
			// notify is enough because run is the only code that waits on jobs.
			jobs.notify();
		}
	}

	/**
	 * Drops every queued url. With dropCurrent the download in flight is not delivered either.
	 */
	public final void cancel(boolean dropCurrent) {
		synchronized (jobs) {
			jobs.clear();
			if (dropCurrent)
				generation++;
		}
	}

	/**
	 * Stops the thread for good; a manager that needs one again creates a new NetworkThread.
	 */
	public final void shutdown() {
		synchronized (jobs) {
			running = false;
			jobs.clear();
			generation++;
			jobs.notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			Job job = null;
			int gen;
			synchronized (jobs) {
				// Waits in a loop, so a wake-up that finds the queue empty goes back to waiting.
				// shutdown clears running, which ends the wait.
				while (running && jobs.isEmpty()) {
					try {
						jobs.wait();
					} catch (InterruptedException e) {
					}
				}
				if (!running)
					return;
				job = jobs.removeFirst();
				// The generation at pick-up is compared again after the download. For example, a
				// job picked up at generation 2 is dropped if cancel(true) raises the generation
				// to 3 in the meantime.
				gen = generation;
			}
			// Runs without the lock, so submit, cancel and shutdown never wait for the network.
			NetworkManager.NetResponse response = NetworkManager.doGet(job.url, true);
			// Any status other than 200 counts as a failure, and nothing is delivered.
			byte[] data = (response.statusCode == 200) ? response.data : null;
			ThreadCallback callback = null;
			synchronized (jobs) {
				if (running && gen == generation)
					callback = threadCallback;
			}
			// The callback runs on this thread, outside the lock, so other threads can queue or
			// cancel while it works.
			if (callback != null && data != null)
				callback.onThreadData(data, data.length, job.id, job.index);
		}
	}
}
