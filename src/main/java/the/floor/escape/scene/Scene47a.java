/*
 * Runs a puzzle screen in which the player drags eight pieces onto fixed target spots in a set
 * order, then uses a selected item on a padlock to open a two-panel door and reach the next scene.
 * Pieces 1 to 8 share the index-shifted position arrays and the sequenza counter, which the drag
 * listeners read and advance. Every animation runs through tweens started on the inherited
 * manager, which render updates each frame. show builds all actors and must run before render, and
 * dispose releases the textures it loaded.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene47a extends GameScreen
{

	OrthographicCamera camera;
	SpriteBatch batch;
	Image background, luce, key, lucchetto, freccia;
	Texture backgroundTexture, luceTexture, keyTexture, lucchettoTexture, frecciaTexture;

	int NUM_SCENA = 47;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	TextureRegion[] portaTextureRegions;
	Texture portaTexture;
	Image[] porta = new Image[2];

	/**
	 * Start and target coordinates for pieces scheletro[1] to scheletro[8], read at index i-1;
	 * scheletro[0] has no entry.
	 */
	int[] posizioneInizialeX = {0, 0, 0, 0, 378, 378, 378, 378};
	int[] posizioneInizialeY = {384, 384, 384, 384, 384, 384, 384, 384};
	int[] posizioneFinaleX = {138, 226, 144, 226, 186, 223, 169, 206};
	int[] posizioneFinaleY = {270, 376, 376, 486, 486, 617, 617, 713};

	/**
	 * Snap tolerance in pixels per axis for checkOK; render's parameter of the same name hides
	 * this field inside render.
	 */
	int delta = 30;

	Texture[] scheletroTexture = new Texture[9];
	Image[] scheletro = new Image[9];

	/**
	 * Number of pieces placed so far, from 0 to 8; a piece with index n is accepted only when this
	 * equals n-1.
	 */
	int sequenza = 0;

	public Scene47a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resets progress so the pieces must be placed again from the first.
		sequenza = 0;
	}

	@Override
	public void render(float delta) {
		// (1) Pulisce lo schermo e svuota il buffer di colore
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The manager drives every tween in this screen, so animations only advance while it is
		// updated here.
		if(manager != null) 
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage step at 1/30 s so a long frame does not jump actor actions forward.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		// disegno
		batch.begin();
		stage.draw();
		batch.end();

		//back button
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The back key leaves with level argument -1 instead of the next scene number.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) 
	{
	}

	@Override
	public void show() {
		// (1) fotocamera, SpriteBatch
		camera = new OrthographicCamera();
		// The camera and the viewport both use a 480x800 space, so every position below is in that
		// space.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// sfondo 
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-high space.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);


		// porte chiuse
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a left and a right half of equal width; only the first row of
		// the split is kept.
		portaTextureRegions = (TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight()))[0];
		for(int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0) {
				porta[i].setPosition(119, 327);
				// The left panel transforms around its bottom-left corner.
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				// The right panel sits flush against the left one and transforms around its
				// bottom-right corner, so the two tweens at opening pull the panels toward
				// opposite edges.
				porta[i].setOrigin(porta[1].getWidth(), 0); 
			}
				
			stage.addActor(porta[i]);
		}

		// luce
		luceTexture = new Texture(Gdx.files.internal(PRE + "luce.png"));
		luce = new Image(luceTexture);
		luce.setPosition(-238, -135);
		Common.centraOrigine(luce);
		stage.addActor(luce);
		luce.setTouchable(Touchable.disabled);
		// Tween type 4 on the light moves toward 360 over 10 seconds and repeats without end, with
		// no delay between repeats.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(luce, 4, 10).target(360).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager);

		// key (usata)
		keyTexture = new Texture(Gdx.files.internal(PRE + "key.png"));
		key = new Image(keyTexture);
		key.setPosition(203, 208);
		Common.centraOrigine(key);
		stage.addActor(key);
		Common.inserisciInSacca(key, 0);

		// lucchetto
		lucchettoTexture = new Texture(Gdx.files.internal(PRE + "lucchetto.png"));
		lucchetto = new Image(lucchettoTexture);
		lucchetto.setPosition(185, 401);
		Common.centraOrigine(lucchetto);
		stage.addActor(lucchetto);
		lucchetto.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Acts only when the value returned for slot 0 is 2; hiding the padlock and
				// disabling its touch make the door open only once.
				if(SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					lucchetto.setTouchable(Touchable.disabled);
					lucchetto.setVisible(false);
					luce.setVisible(false);
					SuoniSingleton.getInstance().playAperturaporta();
					// animazione aperture porte
					Timeline.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end()
					.setCallback(new TweenCallback() {
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					}).start(manager);
				}
			}
		});

		// scheletro
		for(int i=0; i< scheletro.length;i++) {
			// Copied into a final local so each listener keeps its own piece index.
			final int indice = i;
			scheletroTexture[i] = new Texture(Gdx.files.internal(PRE + i + ".png"));
			if(i==0) {
				scheletro[i] = new Image(scheletroTexture[0]);
				// Piece 0 is fixed scenery with no listener and takes part only in the final
				// tween.
				scheletro[i].setPosition(110, 191);
			} else {
				scheletro[i] = new Image(scheletroTexture[i]) {
					boolean animazione = false;
					{
						addListener(new InputListener() {
							@Override
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								// Claiming only the first pointer is what makes the stage deliver
								// the drag and release events below for that touch.
								return pointer == 0;
							}
							@Override
							public void touchDragged(InputEvent event, float x, float y, int pointer) {
								if(pointer == 0) {
									//trascinamento
									float newX = event.getStageX() - getWidth() / 2;
									float newY = event.getStageY() - getHeight() / 2;
									setPosition(newX, newY);
								}
							}
							@Override
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								if(pointer == 0) {
									// Enforces the order: piece 1 must be placed first, then piece
									// 2, and so on, and pieces released out of turn stay where
									// they were dropped.
									if(sequenza == indice - 1) {
										if(checkOK(indice) && !animazione) {
											setTouchable(Touchable.disabled);
											SuoniSingleton.getInstance().playClickmetallico2();
											// After a release within tolerance, snaps the piece
											// exactly to its target and disables it so it cannot
											// be moved again.
											setX(posizioneFinaleX[indice - 1]); 
											setY(posizioneFinaleY[indice - 1]);
											// animazione
											Timeline.createSequence().beginSequence()
											.push(Tween.to(scheletro[indice], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
											.push(Tween.to(scheletro[indice], 3, 0.5f).target(1, 1).ease(Linear.INOUT))
											.end().start(manager);
											// aumento counter
											sequenza++;
											// After the eighth piece, all nine images, piece 0
											// included, are disabled and run a parallel 2.5 s
											// tween of type 5 toward 0.
											if(sequenza == 8) {
												// se ho inserito tutti gli scheletri
												SuoniSingleton.getInstance().playCampanelle();
												Timeline t = Timeline.createSequence().beginParallel();
												                                            
												for(int i=0;i<scheletro.length;i++) {
													scheletro[i].setTouchable(Touchable.disabled);
													t.push(Tween.to(scheletro[i], 5, 2.5f).target(0).ease(Linear.INOUT));
												}
												
												t.end().setCallback(new TweenCallback() {
													public void onEvent(int type, BaseTween<?> source) {

													}
												}).start(manager);
											}
										}
									}
								}
							}
						});
					}
				};
				// Pieces 1 to 4 start at x 0 and pieces 5 to 8 at x 378, all at y 384.
				scheletro[i].setPosition(posizioneInizialeX[i - 1], posizioneInizialeY[i - 1]);
				Common.centraOrigine(scheletro[i]);
			}				
			stage.addActor(scheletro[i]);

		}

		// The arrow is built here but is added to the stage only in apriPorta.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}



	/**
	 * Accepts a position when both axes are within delta of the target inclusive; for piece 1
	 * (target 138, 270) x must lie in 108..168 and y in 240..300.
	 */
	private boolean checkOK(int i) {
		if(scheletro[i].getX() > posizioneFinaleX[i-1] + delta 								
				|| scheletro[i].getX() < posizioneFinaleX[i-1] - delta
				|| scheletro[i].getY() > posizioneFinaleY[i-1] + delta
				|| scheletro[i].getY() < posizioneFinaleY[i-1] - delta) {
			return false;
		}
		return true;
	}

	private void apriPorta() {
		// Adds the arrow with colour alpha 0, then tweens it with type 5 toward 1 over 2 seconds.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			public void onEvent(int type, BaseTween<?> source) {
				
			}
		}).start(manager);
		
		// click sulla porta
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener on its first click keeps a second tap from requesting the
				// next level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene47a.this, NUM_SCENA+1);
			}
		});
		
		// resize freccia
		freccia.getY();
		// Tweens the arrow with type 3 to (0.9, 0.9) and back to (1, 1) at 0.7 s per step, and
		// repeats without end.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager);
		

	}

	@Override
	public void hide() 
	{
	}

	@Override
	public void pause() 
	{
	}

	@Override
	public void resume() 
	{
	}

	@Override
	public void dispose()
	{
		// Releases the door, background, arrow, light, key and padlock textures, all nine piece
		// textures, the stage and the batch, each through Common.dispose.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(luceTexture);
		Common.dispose(keyTexture);
		Common.dispose(lucchettoTexture);
		for(int i=0;i<scheletroTexture.length;i++) {
			Common.dispose(scheletroTexture[i]); 
		}
		Common.dispose(batch);
	}

}
