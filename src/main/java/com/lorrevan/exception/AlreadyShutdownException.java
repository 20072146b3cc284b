/*
 * Thrown when work is asked of a component that has already been shut down.
 */
package com.lorrevan.exception;

public class AlreadyShutdownException extends RuntimeException {

	public AlreadyShutdownException(String message) {
		super(message);
	}
}
