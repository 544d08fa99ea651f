package de.evdezo.boeffla_config_v2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SysFS_Helper 
{
	/**
	 * Timeout passed to waitForFinish for every root command in this class.
	 */
	private static final int SHELL_WAIT_TIME_MS = 500000;
	private String mStartupConfig = "";
	/**
	 * Shared output buffer for the root commands. It is reset before each command, so one instance
	 * must not run two commands at once.
	 */
	private String result;

	
	/**
	 * Copies the first size entries. size must be no larger than input.length, and a size of 0 or
	 * less gives an empty array.
	 */
	private String[] resizeStringArray (String[] input, int size)
	{
		String[] result;
		
		if (size > 0)
		{
			result = new String[size];
			for (int i=0; i<size; i++) result[i] = input[i];
		}
		else
			result = new String[0];
		
		return result;
	}

	protected void addConfigCommand(String strCommand)
	{
		// add command to local config string
		mStartupConfig += strCommand + "\n";
	}
	
	// exec command with root rights
	protected String execCommand(String strCommand, final String strLineSeparator)
	{
		// put into log
		FS_Helper.writeLog(strCommand);
		
		// Start root command
		return execCommandNoLog(strCommand, strLineSeparator);
	}

	// exec command with root rights
	protected String execCommandNoLog(String strCommand, final String strLineSeparator)
	{
		// Start "su" command
 	    Root_Cmd command = new Root_Cmd(0, new String[] {strCommand})
		{
			@Override
			public void output(int id, String line)
			{
				// Add to the result if not null
				if (line != null)
					result = result + line + strLineSeparator;
			}				
		};
		// Any failure is only logged, and the result is whatever output was collected so far,
		// possibly "".
		try {result = ""; Root_Main.getShell().add(command).waitForFinish(SHELL_WAIT_TIME_MS);} catch (Exception e) {FS_Helper.writeLogException(e);};

		return result.trim();
	}


	// return the text between the first opening and the first closing bracket
	protected String find_between_brackets(String s)
	{
		// Both searches start at the beginning of the string. For example, "x]a[b" gives
		// posClose < posOpen, and substring then throws.
		int posOpen = s.indexOf("[");
		int posClose = s.indexOf("]");
		
		if ((posOpen == -1) || (posClose == -1))
			return "";
		else
			return s.substring(posOpen+1, posClose);
	}
	

	// Read content of a file via root
	protected String getSysfs(String filepath)
	{
		// Guarded with -f so that a missing path gives an empty result instead of error text. The
		// path is inserted into the shell command without quoting.
		Root_Cmd command = new Root_Cmd(0, new String[] {"if [ -f " + filepath + " ]; then busybox cat " + filepath + "; fi"})
		{
			@Override
			public void output(int id, String line)
			{
				// Add to the result if not null
				if (line != null)
					result = result + line + " ";
			}				
		};
		try {result = ""; Root_Main.getShell().add(command).waitForFinish(SHELL_WAIT_TIME_MS);} catch (Exception e) {FS_Helper.writeLogException(e);};

		return result.trim();
	}

	// Strip off all non-numeric stuff from string. Accepted characters are 0-9,- and .
	protected String retrieve_numeric(String s)
	{
		Integer i = 0;
		String result = "";
		Boolean validchar = false;
		
		// Iterate through all characters and only keep the mentioned ones, strip off all others
		while (i < s.length())
		{
			// Retrieve one character
			Character c = s.charAt(i);

			// Is character qualified as a valid one?
			if ((c >= '0' && c <= '9') || (c == '-') || (c == '.'))
			{
				if (!validchar) validchar = true;
				result += c.toString();
			}
			else if (validchar) // set valid characters, but now string end
				break;

			i++;
		}		

		return result;
	}

	// Strip off all non-numeric stuff from string
	// and if the result is empty, return default string
	protected String retrieve_numeric_default(String s, String defaultValue)
	{
		String result = retrieve_numeric(s);
		
		// if result is empty, return default value
		if (result.equals(""))
			return defaultValue;
		else
			return result;
	}

	// clear string list of additional commands for startup config file
	protected void clearAddConfig()
	{
		mStartupConfig = "";
	}
	
	// get command list for startup config file
	protected String getConfig()
	{
		return mStartupConfig;
	}
		
	// Write specific parameter value to a new line in config file to activate it on startup
	protected void addConfigSysfs(String filepath, String value)
	{
		// add command to local config string
		mStartupConfig += "echo '" + value + "' > " + filepath + "\n";
	}

	// Write specific parameter value to file via root
	protected void setSysfs(String filepath, String value)
	{
		// put into log
		FS_Helper.writeLog(value + " > " + filepath);
		
		// Start "su" command
 	    Root_Cmd command = new Root_Cmd(0, new String[] {"echo '" + value + "' > " + filepath})
		{
			@Override
			public void output(int id, String line)
			{
			}				
		};
		try {Root_Main.getShell().add(command).waitForFinish(SHELL_WAIT_TIME_MS);} catch (Exception e) {FS_Helper.writeLogException(e);};
	}

	
	// split numeric string containing several values separated by non-numeric characters into a String array with all the values
	protected String[] tokenize_numeric(String s)
	{
		Integer i = 0;
		String[] segs = new String[100];
		Integer segcount = -1;
		Boolean validchar = false;
	
		// Iterate through all characters and analyse
		while (i < s.length())
		{
			// Retrieve one character
			Character c = s.charAt(i);

			// Is character qualified as a valid one?
			if ((c >= '0' && c <= '9') || (c == '-') || (c == '.'))
			{
				if (!validchar)
				{
					segcount++;
					segs[segcount] = "";
					validchar = true;
				}
				segs[segcount] += c.toString();
			}
			else // no valid character
				validchar = false;

			i++;
		}		
	
		return resizeStringArray(segs, segcount + 1);
	}


	// split text string containing several values separated by a separator into a String array with all the values
	protected String[] tokenize_separator(String s)
	{
		// split
		String[] segs = s.split(";", 100);

		// remove blanks as well
		for (int i=0; i < segs.length; i++)
			segs[i] = segs[i].trim();

		return segs;
	}

	
	// split text string containing several values separated by non-letter characters into a String array with all the values
	protected String[] tokenize_text(String s)
	{
		Integer i = 0;
		String[] segs = new String[100];
		Integer segcount = -1;
		Boolean validchar = false;
	
		// Iterate through all characters and analyse
		while (i < s.length())
		{
			// Retrieve one character
			Character c = s.charAt(i);

			// Is character qualified as a valid one?
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))			
			{
				if (!validchar)
				{
					segcount++;
					segs[segcount] = "";
					validchar = true;
				}
				segs[segcount] += c.toString();
			}
			else // no valid character
				validchar = false;

			i++;
		}		
	
		return resizeStringArray(segs, segcount + 1);
	}
	
	
	// split text string containing several values separated by non-alphanumeric characters into a String array with all the values
	protected String[] tokenize_textnum(String s)
	{
		Integer i = 0;
		String[] segs = new String[100];
		Integer segcount = -1;
		Boolean validchar = false;
	
		// Iterate through all characters and analyse
		while (i < s.length())
		{
			// Retrieve one character
			Character c = s.charAt(i);

			// Is character qualified as a valid one?
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))			
			{
				if (!validchar)
				{
					segcount++;
					segs[segcount] = "";
					validchar = true;
				}
				segs[segcount] += c.toString();
			}
			else // no valid character
				validchar = false;

			i++;
		}		
	
		return resizeStringArray(segs, segcount + 1);
	}
	

	// exec command without root rights in synchronous mode
	protected String execCommandNoRoot(String strCommand, final String strLineSeparator)
	{
    	String result = "";
		char[] buffer = new char[4096];
		Process process = null;

		try {
			
			process = Runtime.getRuntime().exec(strCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuffer output = new StringBuffer();
			
			for (;;)
			{
				int read = reader.read(buffer);
	            if (read <= 0) break;
	            output.append(buffer, 0, read);
			};

			reader.close();
			process.waitFor();

			result = output.toString();
        }
        catch( Exception e)
        {
        	FS_Helper.writeLogException(e);
        }
        finally
        {
        	// release the process and its streams, also after an error
        	if (process != null)
        		process.destroy();
        }
		
		return result.replace("\n", strLineSeparator).trim();
	}	
}
