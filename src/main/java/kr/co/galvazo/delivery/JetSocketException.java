/*
 * Checked exception that adds nothing to Exception; its four constructors pass the message and
 * cause straight through to the superclass.
 */
package kr.co.galvazo.delivery;

public class JetSocketException extends Exception {

	private static final long serialVersionUID = 4917664047495852944L;

	public JetSocketException() {
		super();
	}

	public JetSocketException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JetSocketException(String detailMessage) {
		super(detailMessage);
	}

	public JetSocketException(Throwable throwable) {
		super(throwable);
	}

}
