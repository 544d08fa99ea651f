package de.evdezo.boeffla_config_v2;

// One command for the root shell (Root_Main): its output lines are handed to output(), and
// waitForFinish() blocks until the shell has run it.
public abstract class Root_Cmd
{
	/**
	 * Package-private: Root_Main reads these.
	 */
	final int mId;
	final String[] mCommands;
	private boolean mFinished = false;

	public Root_Cmd(int id, String[] commands)
	{
		mId = id;
		mCommands = commands;
	}

	// called for each line the command prints
	public abstract void output(int id, String line);

	// wait until the command has finished or the time is up
	public synchronized Root_Cmd waitForFinish(int timeout) throws InterruptedException
	{
		// timeout is in milliseconds. The loop checks again after every wake, as wait can return
		// early.
		long end = System.currentTimeMillis() + timeout;

		while (!mFinished && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));

		// Returns this after a timeout too; the caller cannot tell finished from timed out.
		return this;
	}

	synchronized void finish()
	{
		mFinished = true;
		notifyAll();
	}
}
