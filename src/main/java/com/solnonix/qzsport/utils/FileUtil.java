/*
 * Deletes the file at a path if it exists; a null path or a failed delete is ignored.
 */
package com.solnonix.qzsport.utils;

import java.io.File;

public class FileUtil {

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
