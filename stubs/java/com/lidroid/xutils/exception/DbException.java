// Stand-in for xUtils 2's DbException, written from the app's calls: the checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
