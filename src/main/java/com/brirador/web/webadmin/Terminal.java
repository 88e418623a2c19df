package com.brirador.web.webadmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class allows you to execute command line commands
 * and read their output.
 */
public class Terminal
{
	/**
	 * Returns null when the command cannot be launched, so callers must check before use.
	 */
	public static Process exec(String command)
	{
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		try
		{
			process = runtime.exec(command);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			process = null;
		}

		return process;
	}

	/**
	 * Reads once into a buffer of maxChars; longer output beyond that is not read. Returns null
	 * for a null process or a read failure.
	 */
	public static String getOutput(Process process, int maxChars)
	{
		if (process == null)
		{
			return null;
		}

		char[] resultBuffer = new char[maxChars];

		// Closing the reader also closes the process's standard output stream.
		try (BufferedReader br =
					new BufferedReader(
							new InputStreamReader(process.getInputStream())))
		{
			// -1 when the process printed nothing: the output is then empty.
			int nChars = Math.max(br.read(resultBuffer), 0);
			StringBuffer sb = new StringBuffer(nChars);
			sb.append(resultBuffer, 0, nChars);
			return sb.toString();

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		return null;
	}
}
