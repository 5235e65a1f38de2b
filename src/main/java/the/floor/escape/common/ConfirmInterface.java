/*
 * Callbacks for the three answers a platform confirmation dialog returns.
 */
package the.floor.escape.common;

public interface ConfirmInterface {
	public void remind();

	public void rate();

	public void no();
}
