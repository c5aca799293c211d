package com.rendato.util;

class TimerThread extends Thread {
	// descriptions of the thread's state
	static String NOT_RUNNING = "Not running";
	static String ENDED = "Ended";
	static String WAITING = "Waiting";
	static String RUNNING = "Firing task";
	static String SYNCH = "Synchronizing task";
	static String CHECKING = "Checking task";

	String state = NOT_RUNNING; // our initial state
	TimerTaskEx task; // our current task
	boolean newTasksMayBeScheduled = true;

	private TaskQueue queue;

	private static int threadInitNumber = 1;

	/**
	 * Synchronized so threads built at the same time get distinct names; the first is "TimerEx-1".
	 */
	private static synchronized int nextThreadNum( ) {
		return threadInitNumber++;
	}

	TimerThread(TaskQueue queue) {
		super("TimerEx-" + nextThreadNum( ));
		this.queue = queue;
	}

	TimerThread(String threadName, TaskQueue queue) {
		super(threadName);
		this.queue = queue;
	}

	@Override
	public void run( ) {
		try {
			mainLoop( );
		} finally {
			// Someone killed this Thread, behave as if Timer cancelled
			synchronized (queue) {
				newTasksMayBeScheduled = false;
				queue.clear( ); // Eliminate obsolete references
			}
		}
	}

	/**
	 * The main timer loop: waits for the earliest task in the queue to become
	 * due and runs it, until the queue is empty and no new tasks may be
	 * scheduled.
	 */
	private void mainLoop( ) {
		while (true) {
			try {
				task = null;
				boolean taskFired;
				synchronized (queue) {
					// Wait for queue to become non-empty
					while (queue.isEmpty( ) && newTasksMayBeScheduled) {
						state = WAITING;
						queue.wait( );
					}
					if (queue.isEmpty( )) {
						break; // Queue is empty and will forever remain; die
					}

					// Queue nonempty; look at first evt and do the right thing
					task = queue.getMin( );
					state = SYNCH;
					long currentTime, executionTime;
					// The queue lock is taken first and then the task lock; code that holds both
					// must keep this order.
					synchronized (task) {
						state = CHECKING;
						if (task.state == 3) { // cancelled
							queue.removeMin( );
							continue; // No action required, poll queue again
						}
						currentTime = System.currentTimeMillis( );
						executionTime = task.nextExecutionTime;
						if (taskFired = (executionTime <= currentTime)) {
							if (task.period == 0) { // Non-repeating, remove
								queue.removeMin( );
								task.state = 2; // executed
							} else { // Repeating task, reschedule
								// A negative period schedules from now (fixed delay): period -500
								// at time 10000 gives 10500. A positive period schedules from the
								// planned time (fixed rate): 9800 + 500 gives 10300.
								queue.rescheduleMin(task.period < 0 ? currentTime
										- task.period
										: executionTime + task.period);
							}
						}
					}
					if (!taskFired) // Task hasn't yet fired; wait
					{
						state = WAITING;
						// The wait releases the queue lock so new tasks can be scheduled; if
						// notified early, the loop checks the earliest task again. The delay is
						// positive because the task has not fired.
						queue.wait(executionTime - currentTime);
					}
				}
				if (taskFired) // Task fired; run it, holding no locks
				{
					state = RUNNING;
					try {
						// Runs without holding any lock, so a long task does not block scheduling;
						// its exceptions are printed and the loop goes on.
						task.run( );
					} catch (Throwable e) {
						e.printStackTrace( );
					}
				}
			} catch (Throwable e) {
			}
		} // end 'while true'
		state = ENDED;
	}
}
