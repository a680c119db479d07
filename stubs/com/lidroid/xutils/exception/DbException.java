// Stand-in for xUtils' DbException (com.lidroid.xutils, not served by any registry here): the
// checked exception the DbUtils replacement in this folder throws when SQLite fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
