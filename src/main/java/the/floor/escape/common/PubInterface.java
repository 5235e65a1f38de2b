/*
 * Callbacks Pub uses to signal that its display starts and ends.
 */
package the.floor.escape.common;

public interface PubInterface {
	public void startPub();
	public void finishPub();
}
