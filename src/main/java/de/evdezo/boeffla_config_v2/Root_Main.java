package de.evdezo.boeffla_config_v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ConcurrentLinkedQueue;

// The root shell: one open "su" process that runs the commands handed to add() one after the other.
public class Root_Main
{
	/**
	 * Echoed after every command. A line ending with it closes the oldest pending command, so
	 * output ending a line with this text would close its command early.
	 */
	private static final String END_MARKER = "--root-cmd-done--";

	private static Root_Main mShell;

	private final Process mProcess;
	private final Writer mInput;
	private final ConcurrentLinkedQueue<Root_Cmd> mPending = new ConcurrentLinkedQueue<Root_Cmd>();
	private volatile boolean mEnded = false;

	private Root_Main() throws IOException
	{
		// Error output is discarded, so it never reaches output() and never fills a pipe nobody
		// reads.
		mProcess = new ProcessBuilder("su").redirectError(ProcessBuilder.Redirect.DISCARD).start();
		mInput = new OutputStreamWriter(mProcess.getOutputStream());

		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				readOutput();
			}
		});
		// A daemon thread does not keep the VM running.
		reader.setDaemon(true);
		reader.start();
	}

	// true if su gives a shell that runs as root
	public static boolean isAccessGiven()
	{
		final StringBuilder id = new StringBuilder();

		try
		{
			getShell().add(new Root_Cmd(0, new String[] {"id"})
			{
				@Override
				public void output(int cmdId, String line)
				{
					id.append(line);
				}
			}).waitForFinish(10000);
		}
		catch (Exception e)
		{
			FS_Helper.writeLogException(e);
		}

		// Root's id output contains "uid=0". On failure or timeout nothing is collected, and the
		// answer is false.
		return id.indexOf("uid=0") != -1;
	}

	// the open root shell, started anew if there is none or it has ended
	public static synchronized Root_Main getShell() throws IOException
	{
		// isAlive also catches a process that exited before the reader noticed.
		if (mShell == null || mShell.mEnded || !mShell.mProcess.isAlive())
			mShell = new Root_Main();

		return mShell;
	}

	// send a command to the shell; its end is told by a marker line
	public synchronized Root_Cmd add(Root_Cmd command) throws IOException
	{
		// Once the reader has ended, nothing would finish a new command, so it is refused.
		if (mEnded)
			throw new IOException("root shell has ended");

		// Queued before writing, so the reader finds it even if output comes back at once. add is
		// synchronized, so queue order matches write order.
		mPending.add(command);

		try
		{
			for (String line : command.mCommands)
				mInput.write(line + "\n");
			mInput.write("echo " + END_MARKER + "\n");
			mInput.flush();
		}
		catch (IOException e)
		{
			// On a write failure the command is dequeued and finished, so a waiter does not sit
			// out its timeout.
			mPending.remove(command);
			command.finish();
			throw e;
		}

		return command;
	}

	private void readOutput()
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

		try
		{
			String line;

			while ((line = reader.readLine()) != null)
			{
				Root_Cmd command = mPending.peek();

				// Output with no pending command is dropped.
				if (command == null)
					continue;

				// e.g. "abc--root-cmd-done--" hands "abc" to output(), then finishes the command.
				if (line.endsWith(END_MARKER))
				{
					// output without a final newline stands before the marker
					line = line.substring(0, line.length() - END_MARKER.length());
					if (line.length() > 0)
						command.output(command.mId, line);
					mPending.poll().finish();
				}
				else
					command.output(command.mId, line);
			}
		}
		catch (IOException e)
		{
			FS_Helper.writeLogException(e);
		}

		// the shell has ended: nothing pending will finish any more
		synchronized (this)
		{
			// Set under the same lock as add(), so nothing can be queued after the final drain.
			mEnded = true;
			for (Root_Cmd command; (command = mPending.poll()) != null; )
				command.finish();
		}
	}
}
