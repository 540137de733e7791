// Stand-in for the com.lidroid.xutils library's DbException (not served by any registry):
// thrown by DbUtils when a SQLite operation or an entity mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
