/*
 * Checked exception for slide element errors; each of its four constructors passes the message and
 * cause straight to Exception.
 */
package com.alsadex.library.widgets.slidemenu.exception;

public class SlideElementException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public SlideElementException() {
		super();
	}

	public SlideElementException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SlideElementException(String detailMessage) {
		super(detailMessage);
	}

	public SlideElementException(Throwable throwable) {
		super(throwable);
	}

}
