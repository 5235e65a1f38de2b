package the.floor.escape.lib;

import the.floor.escape.common.ConfirmInterface;

/**
 * Platform dialogs, rating and ads, handed in by the launcher.
 */
public interface CommentiDialogHandler {
	/**
	 * link is the address passed on for rating.
	 */
	public void showRate(String link);

	public void showSkipDialog(ConfirmInterface confirm);

	/**
	 * minuti arrives as text, ready to be shown.
	 */
	public void showTimeDialog(ConfirmInterface confirm, String minuti);

	public void showFullPageAD();

	public void showWall();
}
