/*
 * Three shared string constants, each fixed to a literal key name.
 */
package com.solnonix.qzsport.exception;

public interface ErrorKeys {
	String FILE_PATH = "fbreader.filePath";
	String MESSAGE = "fbreader.message";
	String STACKTRACE = "fbreader.stacktrace";
}
