/*
 * Fetches a line-based configuration from Costanti.PUB_URL and caches it in a local text file,
 * then later replays that cache to decide what to show on the stage. start downloads only when no
 * date is stored or more than Costanti.MINUTI_ATTESA minutes have passed since the last stored
 * date; when the first line is "1" it also downloads an image before writing the cache and
 * stamping the date. executeAction reads the cache back and branches on the first line: end at
 * once, show a full-screen image with a close button and a timed close, show a two-button dialog,
 * or forward straight to the rate handler. The cached lines are used by index: 0 command, 1 run
 * divisor, 2 seconds before the image closes, 3 image URL or dialog text or forward argument, 4
 * argument for showRate. setStage must be called before executeAction for the image and dialog
 * paths.
 */
package the.floor.escape.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import the.floor.escape.lib.MainGame;

public class Pub {

	/**
	 * Created lazily by getInstance, so the flags and line lists below persist across every use in
	 * the process.
	 */
	private static Pub instance = null;
	
	Stage stageUI;
	/**
	 * Lines from the network response, each trimmed; filled in start's callback and consumed by
	 * writeLocalFile.
	 */
	ArrayList<String> stringhe;
	/**
	 * Lines read back from the cache file by executeAction; the display methods index into this
	 * list.
	 */
	ArrayList<String> stringheLette;
	Texture texture;
	Image pubImage;
	Image closeImage;
	Texture closeTexture;
	/**
	 * Set by closeAll so that the timer and either click can all call it and only the first one
	 * does any work.
	 */
	boolean closed = false;
	/**
	 * Once set, executeAction returns at once, so the cached command runs at most once per
	 * process.
	 */
	boolean executed = false;
	PubInterface pubInterface;

	protected Pub() {
		closed = false;
		executed = false;
	}

	public static Pub getInstance() {
		if (instance == null) {
			instance = new Pub();
		}
		return instance;
	}

	public void setStage(Stage stage) {
		stageUI = stage;
	}

	public void start() {
		try {
			boolean mostraDialogo = false;
			Date data1 = Common.getDate();

			Date data2 = new Date();

			if (data1 != null) {
				Calendar calendar1 = Calendar.getInstance();
				Calendar calendar2 = Calendar.getInstance();
				calendar1.setTime(data1);
				calendar2.setTime(data2);

				long milsecs1 = calendar1.getTimeInMillis();
				long milsecs2 = calendar2.getTimeInMillis();
				// Integer division truncates, e.g. 90,000 ms elapsed gives 1 minute.
				long dminutes = (milsecs2 - milsecs1) / (60 * 1000);

				if (dminutes > Costanti.MINUTI_ATTESA) {
					mostraDialogo = true;
				}
			} else {
				// With no stored date the download always happens.
				mostraDialogo = true;
			}

			if (mostraDialogo) {
				Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
				httpGet.setUrl(Costanti.PUB_URL);
				Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						int status = httpResponse.getStatus().getStatusCode();
						// A non-2xx response writes nothing and stores no date, so the next start
						// tries again.
						if (status < 200 || status >= 300)
							return;
						BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getResultAsStream()));

						stringhe = new ArrayList<String>();
						String letto = null;
						try {
							do {
								letto = br.readLine();
								if (letto != null)
									stringhe.add(letto.trim());
							} while (letto != null);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Only command "1" needs the image, whose URL is at index 3; the cache and
						// date are written only after it is saved, so a failed image download
						// leaves the previous cache in place.
						if (stringhe.get(0).equals("1")) {
							Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
							httpGet.setUrl(stringhe.get(3));
							Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
								@Override
								public void handleHttpResponse(Net.HttpResponse httpResponse) {
									int status = httpResponse.getStatus().getStatusCode();
									if (status < 200 || status >= 300)
										return;
									FileHandle file = Gdx.files.local("libgdx1.jpg");
									file.write(httpResponse.getResultAsStream(), false);
									writeLocalFile();
								}

								@Override
								public void failed(Throwable t) {
								}

								@Override
								public void cancelled() {
								}
							});
						} else {
							writeLocalFile();
						}
					}

					@Override
					public void failed(Throwable t) {
					}

					@Override
					public void cancelled() {
					}
				});
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
	}

	/**
	 * Joins the lines with "\n" (["1","3","5"] becomes "1\n3\n5\n"), overwrites the cache, then
	 * stamps the date that gates the next start.
	 */
	private void writeLocalFile() {
		FileHandle handle = Gdx.files.local("1.txt");
		String ris = "";
		for (int i = 0; i < stringhe.size(); i++) {
			ris += stringhe.get(i) + "\n";
		}
		handle.writeString(ris, false);
		Common.setDate();
	}

	public void executeAction(PubInterface pubIf) {
		if (executed)return;
		
		executed = true;
		try {
			pubInterface = pubIf;
			// startPub is called before the cache is read, so the caller is told a run began even
			// when it ends immediately.
			pubInterface.startPub();
			if (Gdx.files.local("1.txt").exists()) {
				stringheLette = new ArrayList<String>();
				String letto = Gdx.files.local("1.txt").readString();
				// StringTokenizer skips empty lines, so the indices used later count only
				// non-empty lines.
				StringTokenizer st = new StringTokenizer(letto, "\n");
				while (st.hasMoreTokens()) {
					stringheLette.add(st.nextToken());
				}
				String comando = stringheLette.get(0);
				if (comando.equals("0")) {
					pubInterface.finishPub();
				} else if (comando.equals("1")) {
					Preferences preferences = Gdx.app.getPreferences("dati");
					int numRun = preferences.getInteger("numRun", 0);

					// Shows the image every N runs: with divisor 3, numRun 6 shows it and numRun 7
					// finishes at once; numRun 0 always shows it.
					if (numRun % Integer.parseInt(stringheLette.get(1).trim()) == 0) {
						mostraWall();
					} else {
						pubInterface.finishPub();
					}
				} else if (comando.equals("2")) {
					mostaDialog();
				} else if (comando.equals("3")) {
					forwardImmediato();
				}
			} else {
				pubInterface.finishPub();
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
	}

	/**
	 * Ends the run and then opens the rate handler with index 3; when the handler is null, nothing
	 * happens.
	 */
	public void forwardImmediato() {
		if (MainGame.commentiDialogHandler != null) {
			pubInterface.finishPub();
			MainGame.commentiDialogHandler.showRate(stringheLette.get(3));
		}
	}

	public void mostaDialog() {
		Skin skin = MainGame.istanza.assets.get("data/uiskin.json", Skin.class);
		Dialog d = new Dialog("", skin) {

			{
				// Each '#' in the dialog text becomes a line break.
				String testo = stringheLette.get(3).replace('#', '\n');

				BitmapFont f = FontManager.getInstance().getDefault();
				f.getData().setScale(2);
				text(testo, new Label.LabelStyle(f, Color.RED));
				button("no Thanks", "no", new TextButton.TextButtonStyle(skin.getDrawable("default-round-down"), skin.getDrawable("default-round"), null, f));
				button("OK Great", "ok", new TextButton.TextButtonStyle(skin.getDrawable("default-round-down"), skin.getDrawable("default-round"), null, f));
			}

			@Override
			protected void result(Object object) {
				// "ok" ends the run and opens the rate handler with index 4; "no" only ends the
				// run.
				if (object.toString().equals("ok")) {
					if (MainGame.commentiDialogHandler != null) {
						pubInterface.finishPub();
						MainGame.commentiDialogHandler.showRate(stringheLette.get(4));
					}
				} else if (object.toString().equals("no")) {
					pubInterface.finishPub();
				}
			}
		};

		d.setModal(true);
		d.setMovable(false);
		d.setResizable(false);
		d.show(stageUI);
	}

	/**
	 * Ends at once if the image was never downloaded; otherwise it adds the image at the stage
	 * origin and a close button, either of which closes it, with a timed close as well.
	 */
	public void mostraWall() {
		if (!Gdx.files.local("libgdx1.jpg").exists()) {
			pubInterface.finishPub();
			return;
		}
		// Reset so that closeAll works again for this new display.
		closed = false;
		texture = new Texture(Gdx.files.local("libgdx1.jpg"));
		pubImage = new Image(texture);
		Common.centraOrigine(pubImage);
		pubImage.setPosition(0, 0);
		pubImage.setVisible(true);
		stageUI.addActor(pubImage);
		pubImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				closeAll();

				if (MainGame.commentiDialogHandler != null) {
					pubInterface.finishPub();
					MainGame.commentiDialogHandler.showRate(stringheLette.get(4));
				}
			}

		});
		// The delay is the number of seconds at index 2, e.g. "5" closes the image after 5 seconds
		// unless a click already did.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				closeAll();
			}
		}, Integer.parseInt(stringheLette.get(2).trim()));

		// The close button uses fixed stage coordinates.
		closeTexture = new Texture(Gdx.files.internal("data/close.png"));
		closeImage = new Image(closeTexture);
		Common.centraOrigine(closeImage);
		closeImage.setPosition(419, 747);
		closeImage.setVisible(true);
		stageUI.addActor(closeImage);
		closeImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				closeAll();
			}
		});
	}

	/**
	 * Removes both actors, disposes both textures and ends the run; the closed flag keeps a second
	 * call from disposing the textures twice.
	 */
	private void closeAll() {
		if (closed)
			return;

		closed = true;
		pubImage.remove();
		closeImage.remove();
		texture.dispose();
		closeTexture.dispose();
		pubInterface.finishPub();
	}
}
