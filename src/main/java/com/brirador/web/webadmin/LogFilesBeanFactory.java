/*
 * Builds a LogFilesBean that lists the plain files directly inside one directory. Each file is
 * given both its bare name and its path prefixed with that directory.
 */
package com.brirador.web.webadmin;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFilesBeanFactory {
	
	private LogFilesBeanFactory() {
	}
	
	public static LogFilesBean createLogFilesBean(String directory) {
		
		LogFilesBean logFilesBean = new LogFilesBean();

		try {
			File dir = new File(directory);
			// The slash is added after the File is built, so it only affects the complete names:
			// "/logs" and "a.log" give "/logs/a.log".
			if (!directory.endsWith("/")) {
				directory += '/';
			}
			// If the path is not a directory, or anything in the block throws, the bean keeps the
			// empty arrays it was created with.
			if (dir.isDirectory()) {
				String [] displayNames = dir.list(fileNameFilter);
				logFilesBean.setDisplayFileNames(displayNames);
				String [] completeNames = new String [displayNames.length];
				for (int i = 0; i < displayNames.length; ++i) {
					completeNames[i] = directory + displayNames[i];
				}
				logFilesBean.setCompleteFileNames(completeNames);
			}
		} catch (Throwable t) {
			// any failure leaves the bean with empty name lists
		}
		return logFilesBean;
	}

	/**
	 * Keeps only regular files, so subdirectories are left out of both lists.
	 */
	private static final FilenameFilter fileNameFilter = 
			new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return(new File(dir, name).isFile());
        }
    };

}
