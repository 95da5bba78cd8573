/**
 * A timed task. The current BaseScene steps every task in tasks once a pass (update) and drops
 * it, clearing active, once isDone. The story script waits while an active task runs; the
 * battle waits while a blocking one does.
 */
class Task {
	/** The running tasks. */
	static ObjectList tasks = new ObjectList();

	/** The script waits for this task to finish. */
	boolean active;
	/** The battle waits for this task to finish. */
	boolean blocking;

	/** Whether a task the battle waits for is running. */
	static boolean isBusy() {
		for (int i = 0; i < tasks.size(); i++) {
			if (((Task) tasks.getAt(i)).isBlocking()) {
				return true;
			}
		}
		return false;
	}

	static void remove(Object task) {
		tasks.remove(task);
	}

	/** One step; the tasks here always answer true. */
	boolean update() {
		return true;
	}

	boolean isDone() {
		return true;
	}

	boolean isBlocking() {
		return this.blocking;
	}

	void writeState(ByteWriter out) {
		out.writeBoolean(this.active);
		out.writeBoolean(this.blocking);
	}

	void readState(ByteReader in) {
		this.active = in.readBoolean();
		this.blocking = in.readBoolean();
	}
}
