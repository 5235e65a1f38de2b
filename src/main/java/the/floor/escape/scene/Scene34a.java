/*
 * Runs a code puzzle scene with four columns, each made of a wheel, a button (pendolo) and a digit
 * label. The wheels sweep back and forth forever by 360 times the column's target digit, which
 * hints at the code. Tapping a column's button or label advances its digit modulo 10, and every
 * tap calls checkOK. When all four digits equal numeroRotazioni, the controls are disabled and
 * faded. The door tweens then run, and their callback calls apriPorta, which shows the arrow to
 * scene 35.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene34a extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture backgroundTexture, portaTexture, frecciaTexture, pendoloTexture;
	Image background, freccia;
	TextureRegion[] portaTextureRegions;

	int NUM_SCENA = 34;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	/**
	 * Entries at the same index form one column and use the matching position arrays.
	 */
	Image[] porta = new Image[2], pendolo = new Image[4], ruota = new Image[4];
	Texture[] ruotaTexture = new Texture[4];
	
	Label[] numero = new Label[4];
	
	BitmapFont font;
	
	/**
	 * This holds the digit currently set in each column, always 0 to 9.
	 */
	int[] situazione = new int[4];
	/**
	 * numeroRotazioni is both the code checkOK demands and the multiplier for each wheel's tween
	 * target. For example, column 0 needs 8 and its wheel tweens to 2880.
	 */
	int[] numeroRotazioni = new int[] {8,6,5,7};
	/**
	 * This gives the seconds for one sweep of each wheel, so wheel 3 takes 10 s each way.
	 */
	int[] tempoRotazioni = new int[] {5, 7, 4, 10};
		
	int[] posizioneRuotaX = new int[] {16, 143, 255, 370};
	int[] posizioneRuotaY = new int[] {634, 564, 503, 640};
	
	int[] posizionePendoloX = new int[] {15, 132, 254, 380};
	int[] posizionePendoloY = new int[] {368, 342, 264, 337};
	
	int[] posizioneNumeroX = new int[] {40, 155, 277, 404};
	int[] posizioneNumeroY = new int[] {385, 359, 282, 355};
	
	boolean portaAperta = false, animazioneFinita = false;

	public Scene34a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		/*
		 * SFONDO
		 * Porte
		 * portaA
		 * portaB
		 */
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into two halves: region 0 is the left half and region 1 is the
		// right half.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for(int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Places the right half flush against the left one, with its origin at its own
				// right edge. The two halves pivot about their outer edges.
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		//i 4 pendoli e le 4 ruote
		
		pendoloTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		for(int i=0; i<pendolo.length; i++) {
			final int indice = i;
			pendolo[i] = new Image(pendoloTexture);
			pendolo[i].setPosition(posizionePendoloX[i], posizionePendoloY[i]);
			pendolo[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Wraps from 9 back to 0, so reaching 8 from a fresh 0 takes eight taps, and
					// overshooting takes ten more to return.
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText("" + situazione[indice]);
					checkOK();
				}
			});
			stage.addActor(pendolo[i]);
		}
		
		for(int i=0; i<ruota.length; i++) {
			// Loads one texture per wheel, 0.png to 3.png.
			ruotaTexture[i] = new Texture(Gdx.files.internal(PRE + i + ".png"));			
			ruota[i] = new Image(ruotaTexture[i]);
			ruota[i].setPosition(posizioneRuotaX[i], posizioneRuotaY[i]);
			Common.centraOrigine(ruota[i]);
			stage.addActor(ruota[i]);
		}		
		
		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);
		
		for(int i=0; i<numero.length; i++) {
			final int indice = i;
			// Starts every column at 0, which the label shows at once.
			situazione[i] = 0;
			numero[i] = new Label("" + situazione[i], new Label.LabelStyle(font, Color.BLACK));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			// This listener repeats the button's increment, so tapping either the label or the
			// button counts the same.
			numero[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x,float y) {
					SuoniSingleton.getInstance().playClick2();
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText("" + situazione[indice]);
					checkOK();
				}
			});
			stage.addActor(numero[i]);
		}
		
		iniziaRotazione();

		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is built here but is only added to the stage by apriPorta.
		freccia.setPosition(200+1, 400+17);
		Common.centraOrigine(freccia);

		//porta iniziale chiusa e a terra
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkOK() {
		// Stops at the first column whose digit differs, so the door logic runs only when all four
		// columns match.
		boolean finito = true;
		for(int i=0; i<situazione.length; i++) {
			if(situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}
		if(finito) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for(int i=0; i<ruota.length; i++) {
				// Disabling touch here means no later tap can change a digit or run checkOK again
				// and restart the door sequence.
				pendolo[i].setTouchable(Touchable.disabled);
				numero[i].setTouchable(Touchable.disabled);
				// Pushes twelve tweens in parallel, all 2.5 s long, so the callback fires once
				// they all finish together.
				t.push(Tween.to(ruota[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				t.push(Tween.to(pendolo[i], 5, 2.5f).target(0).ease(Linear.INOUT));	
				t.push(Tween.to(numero[i], 5, 2.5f).target(0).ease(Linear.INOUT));	
			}			
			t.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					// Both door halves tween over 1.2 s, and apriPorta runs when they finish.
					Timeline.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3 , 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3 , 1.2f).target(0, 1).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					})
					.start(manager);
				}
			})
			.start(manager);
		}
	}

	private void iniziaRotazione() {
		// Each wheel sweeps to 360 times its digit over tempoRotazioni seconds, then reverses,
		// forever. For example, wheel 2 goes to 1800 over 4 s and back.
		for(int i=0; i<ruota.length; i++) {
			Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(ruota[i] , 4, tempoRotazioni[i]).target(360*numeroRotazioni[i]).ease(Linear.INOUT))
			.end().repeatYoyo(-1, 0f)
			.start(manager);
		}
	}
	
	private void apriPorta() {
		// Adds the arrow with alpha 0, then tweens it to 1 over 2 s.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia , 5, 2).target(1).ease(Linear.INOUT))		
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		})
		.start(manager);
		
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a second click from calling nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Goes to scene NUM_SCENA + 1, which is 35.
				ScreenManager.getInstance().nextLevel(Scene34a.this, NUM_SCENA+1);
			}
		});
		//ESTETICO
		float animFreccia = 0.7f;
		freccia.getY();
		// Repeats forever: 0.7 s towards (0.9, 0.9), then 0.7 s back to (1, 1).
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia , 3, animFreccia).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia , 3, animFreccia).target(1, 1).ease(Linear.INOUT))
		.end().repeat(-1, 0f)
		.start(manager);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Also releases the button texture, the four wheel textures and the font loaded in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pendoloTexture);
		for(int i=0; i<ruotaTexture.length; i++) {
			Common.dispose(ruotaTexture[i]);
		}
		Common.dispose(batch);
		Common.dispose(font);
	}
}
