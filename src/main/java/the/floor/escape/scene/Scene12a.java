/*
 * Runs a drag-and-drop puzzle screen: four objects must each be dropped on one of four target
 * slots in front of a two-half door. show builds the stage, the door halves and the draggable
 * objects. Releasing an object calls checkOK, which either snaps it to a free slot or tweens it
 * home, and then checkFinito compares every object's slot with the solution. When all of them
 * match, the door tweens open and apriPorta shows a clickable arrow that leads to the next scene.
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

public class Scene12a extends GameScreen {
	
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image freccia;
	Texture frecciaTexture;
	Texture portaTexture;
	TextureRegion [] portaTextureRegions;
	int NUM_SCENA = 12;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	Image [] porta = new Image[2];
	
	/**
	 * Start position of each object, indexed by object; a rejected drop tweens the object back
	 * here.
	 */
	float[] xIniziale = {150, 262, 325, 97};
	float[] yIniziale = {286, 285, 188, 192};
	/**
	 * Target slots, indexed by slot number: slot 0 is (5, 622) and slot 3 is (395, 350).
	 */
	float[] xFinale = {5, 395, 5, 395};
	float[] yFinale = {622, 622, 350, 350};
	
	/**
	 * Snap tolerance: a drop counts for a slot only when both x and y are strictly within 20 of
	 * it. Inside render, the frame-time parameter of the same name hides this field.
	 */
	int delta = 20;
	
	Texture[] oggettiTexture = new Texture[4];
	Image[] oggetti = new Image[4];
	/**
	 * Slot each object sits in, or -1 for none; show sets every entry to -1.
	 */
	int[] statoOggetti = new int[4];
	
	/**
	 * Required slot per object: object 0 in slot 2, object 1 in slot 0, object 2 in slot 1, object
	 * 3 in slot 3.
	 */
	int[] soluzione = {2, 0, 1, 3};
	
	public Scene12a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render (float delta) {

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Advances every tween started on manager; the door, arrow and return movements all depend
		// on this.
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Clamps the actor step to 1/30 s, so a long stall does not jump actions forward in one
		// frame.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		// Render
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize (int width, int height) {
	}

	@Override
	public void show () {

		camera = new OrthographicCamera();
		// Fixed 480x800 space matching the StretchViewport below, so every coordinate in this
		// class is in these units.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
	
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into equal left and right halves; row 0 holds both of them.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left one with its pivot at its
				// bottom-right corner, so the two halves pivot at the door's outer edges.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		for (int i = 0; i < oggetti.length; i++) {
			final int indice = i;
			oggettiTexture[i] = new Texture(Gdx.files.internal(PRE + "" + i + ".png"));
			oggetti[i] = new Image(oggettiTexture[i]){{
				addListener(new InputListener() {
					// Returning true makes scene2d route the later drag and up events to this
					// listener; other pointers are ignored.
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer != 0)
							return false;
						
						return true;
					}
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (pointer != 0)
							return;
						
						// Centres the object on the touch point instead of keeping the grab
						// offset.
						float posX = event.getStageX() - getWidth() / 2;
						float posY = event.getStageY() - getHeight() / 2;
						
						setX(posX);
						setY(posY);
					}
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer != 0)
							return;
						
						checkOK(indice);
					}
				});
			}};
			oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
			statoOggetti[i] = -1;
			stage.addActor(oggetti[i]);
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Tests the dropped object's lower-left corner against all four slots. For example, at (12,
	 * 630) the offsets are 7 and 8, both below 20, so slot 0 matches, and the object snaps to (5,
	 * 622) if no object records slot 0. If no free slot matches, the error sound plays, the object
	 * tweens home over 1 s and its slot is cleared.
	 */
	private void checkOK(int indice) {
		
		boolean ritorno = true;
		for (int i = 0; i < oggetti.length; i++) {
			if (oggetti[indice].getX() > xFinale[i] - delta &&
				oggetti[indice].getX() < xFinale[i] + delta &&
				oggetti[indice].getY() > yFinale[i] - delta &&
				oggetti[indice].getY() < yFinale[i] + delta) {
				
				boolean occupato = false;
				// A slot counts as taken when any object, including the dropped one, already
				// records it.
				for (int j = 0; j < statoOggetti.length; j++) {
					if (statoOggetti[j] == i)
						occupato = true;
				}
				
				if (occupato == false) {
					SuoniSingleton.getInstance().playAggancio();
					// Recording the new slot also frees whatever slot this object held before.
					statoOggetti[indice] = i;
					oggetti[indice].setPosition(xFinale[i], yFinale[i]);
					ritorno = false;
				}
			}
		}
		
		if (ritorno) {
			SuoniSingleton.getInstance().playErrore();
			Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(oggetti[indice], 1, 1).target(xIniziale[indice], yIniziale[indice]).ease(Linear.INOUT))
			.end()
			.start(manager);
			statoOggetti[indice] = -1;
		}
		
		checkFinito();
	}
	
	/**
	 * Succeeds only when every entry equals soluzione; an object at -1 never matches.
	 */
	private void checkFinito() {
	
		boolean finito = true;
		
		for (int i = 0; i < soluzione.length; i++)
			if (soluzione[i] != statoOggetti[i])
				finito = false;
		
		if (finito) {
			for (int i = 0; i < oggetti.length; i++) {
				// Locks the objects so the solved state cannot change while the door opens.
				oggetti[i].setTouchable(Touchable.disabled);
			}
			
			SuoniSingleton.getInstance().playAperturaporta();
			// Both door halves tween together for 1.2 s, and the callback runs when the whole
			// group completes.
			Timeline.createSequence()
			.beginParallel()
				.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
				.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			})
			.start(manager);
		}
	}
	
	private void apriPorta() {
		
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {				
			}
		})
		.start(manager);
		
		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a repeated tap from requesting the next level twice.
				freccia.removeListener(this);
				
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene12a.this, NUM_SCENA + 1);
			}
		});
		
		float posY = freccia.getY();
		// Two 0.7 s steps toward 0.9 and back to 1; repeat(-1, 0f) loops them with no delay for as
		// long as the manager runs.
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(-1, 0f)
		.start(manager);
		
	}

	@Override
	public void hide () {
	}

	@Override
	public void pause () {
	}

	@Override
	public void resume () {
	}

	@Override
	public void dispose () {
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		
		Common.dispose(stage);
		Common.dispose(batch);
	}
}
