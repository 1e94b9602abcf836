/*
 * Exception whose message joins the optional text, the Position's position and the cause's string.
 * printStackTrace prints that message, then the cause's own trace, while holding System.err's
 * lock.
 */
package unnamed;

public final class PositionedException extends Exception {
	private Throwable cause;

	public PositionedException(final String message, final Position pos,
			final Throwable cause) {
		super((message != null ? message + " " : "")
				+ (pos != null ? ("(position:" + pos.getPosition() + ") ") : "")
				+ ((cause != null) ? ("caused by: " + cause) : ""));
		this.cause = cause;
	}

	public final void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
			return;
		}

		synchronized (System.err) {
			System.err.println(super.getMessage() + "; nested exception is:");
			cause.printStackTrace();
		}
	}
}
