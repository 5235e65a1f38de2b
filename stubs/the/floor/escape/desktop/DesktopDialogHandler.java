/*
 * Stand-in for the phone platform's dialogs, rating page and ads (not rebuilt on the desktop):
 * each call is logged; the skip dialog answers as a player who accepts the jump.
 */
package the.floor.escape.desktop;

import com.badlogic.gdx.Gdx;

import the.floor.escape.common.ConfirmInterface;
import the.floor.escape.lib.CommentiDialogHandler;

public class DesktopDialogHandler implements CommentiDialogHandler {

	@Override
	public void showRate(String link) {
		Gdx.app.log("dialog", "rate: " + link);
	}

	@Override
	public void showSkipDialog(ConfirmInterface confirm) {
		Gdx.app.log("dialog", "skip level: accepted");
		confirm.rate();
	}

	@Override
	public void showTimeDialog(ConfirmInterface confirm, String minuti) {
		Gdx.app.log("dialog", "next skip in " + minuti + " minutes");
	}

	@Override
	public void showFullPageAD() {
		Gdx.app.log("dialog", "full page ad");
	}

	@Override
	public void showWall() {
		Gdx.app.log("dialog", "exit wall");
	}
}
