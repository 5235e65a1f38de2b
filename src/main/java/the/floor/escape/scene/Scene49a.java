/*
 * Runs a sliding-order puzzle scene in which five word tiles sit in a row over a grid, between two
 * closed door halves, and the player reorders them by clicking a tile at either end.
 * situazioneAttuale records which tile sits in each slot. A click on the tile in slot 0 or slot 4
 * starts a tween timeline that carries it over the row and shifts three neighbours, and only the
 * timeline's callback rotates the array and calls checkFinito. When the order matches, the tiles
 * are hidden, the doors tween, and apriPorta shows the arrow that leads to the next scene; render
 * advances the inherited manager that runs every tween.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene49a extends GameScreen {
	OrthographicCamera camera;
	SpriteBatch batch;

	/**
	 * Scene number: it picks the asset folder in PRE, is passed to the bag and door helpers, and
	 * NUM_SCENA+1 is the scene the arrow leads to.
	 */
	int NUM_SCENA = 49;

	String PRE = "data/scene"+NUM_SCENA+"a/";

	Image background;
	Texture backgroundTexture;

	Image freccia;
	Texture frecciaTexture;

	TextureRegion[] portaTextureRegions;
	Texture portaTexture;
	Image porta[] = new Image[2];

	Image parole[] = new Image[5];
	Texture paroleTexture;
	TextureRegion[] paroleTextureRegions;

	Image griglia;
	Texture grigliaTexture;

	int posX = 70;
	int posY = 223;
	int stepX = 72;
	/**
	 * Slot x coordinates 72 apart: 70, 142, 214, 286, 358; all slots share y 223 from yPosizioni.
	 */
	int [] xPosizioni = {posX+stepX*0, posX+stepX*1, posX+stepX*2,posX+stepX*3,posX+stepX*4};
	int [] yPosizioni = {posY, posY, posY, posY, posY};
	/**
	 * situazioneAttuale[slot] is the index into parole of the tile in that slot; show resets it to
	 * 0..4.
	 */
	int[] situazioneAttuale = new int[5];
	int[] soluzione = {0,1,2,3,4};
	/**
	 * Tile i displays region permutazione[i] of note.png, so slots 0..2 start out showing regions
	 * 1, 2, 0.
	 */
	int[] permutazione = {1,2,0,3,4};

	/**
	 * Vertical offset for the lifted path: the slot-0 tile rises from y 223 to 283, the slot-4
	 * tile drops to 163.
	 */
	int spostamento;
	/**
	 * Set while a move timeline runs so clicks during it are ignored; cleared in the timeline
	 * callback.
	 */
	boolean inMovimento;

	public Scene49a()
	{
		spostamento = 60;
		inMovimento = false;
		init();
	}

	public void init()
	{
		super.init();
		inMovimento = false;
	}
	

	@Override
	public void render (float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens advance with the raw delta, while the stage below gets a delta capped at 1/30 s,
		// so a 0.1 s frame hitch moves actors only about 0.033 s.
		if (manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so holding BACK calls nextLevel with -1 repeatedly until the screen
		// changes.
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
		camera.setToOrtho(false, 480, 800);

		// The stage must exist before initSacca, which receives it.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch= new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);


		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into left and right halves of equal width; row 0 of the split grid
		// holds both.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for(int i = 0; i < porta.length; i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i == 0)
			{
				porta[i].setPosition(119, 327);
				// The left half pivots on its left edge and the right half on its right edge, so
				// origin-based transforms pivot on the outer sides.
				porta[i].setOrigin(0, 0);
			}
			else
			{
				// The right half is placed flush against the left half's right edge at the same y.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}


		grigliaTexture = new Texture(Gdx.files.internal(PRE+"griglia.png"));
		griglia = new Image(grigliaTexture);
		griglia.setPosition(64+3, 205-17);
		Common.centraOrigine(griglia);
		stage.addActor(griglia);

		paroleTexture = new Texture(Gdx.files.internal(PRE+"note.png"));
		paroleTextureRegions = TextureRegion.split(paroleTexture, paroleTexture.getWidth()/5, paroleTexture.getHeight())[0];
		for(int i = 0; i < parole.length; ++i)
		{
			// Every slot starts holding the tile of the same index.
			situazioneAttuale[i] = i;
			parole[i] = new Image(new TextureRegionDrawable(paroleTextureRegions[permutazione[i]]));
			parole[i].setPosition(xPosizioni[i], yPosizioni[i]);
			Common.centraOrigine(parole[i]);
			stage.addActor(parole[i]);

			// Copy of i for the listener: situazioneAttuale changes, but each tile keeps its own
			// index.
			final int indice = i;

			parole[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the tiles currently at either end of the row respond, and only when no
					// move is running.
					if(indice == situazioneAttuale[0] && !inMovimento)
					{
						inMovimento = true;
						SuoniSingleton.getInstance().playFire();

						// Slot-0 move: the tile rises 60, slides to slot 3's x, then drops into
						// slot 3 while the tiles in slots 1–3 shift one slot left in parallel.
						// Each step lasts 0.5 s, 1.5 s in all.
						Timeline.createSequence()
								.beginSequence()
								.push(Tween.to(parole[indice],1, 0.5f).target(xPosizioni[0], yPosizioni[0]+spostamento).ease(Linear.INOUT))
								.push(Tween.to(parole[indice],1, 0.5f).target(xPosizioni[3], yPosizioni[0]+spostamento).ease(Linear.INOUT))
									.beginParallel()
									.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))
									.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(xPosizioni[0], yPosizioni[0]).ease(Linear.INOUT))
									.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))
									.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))
								.end()
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int i, BaseTween<?> baseTween) {
										// Rotates slots 0..3 left to match the tweens, e.g.
										// [0,1,2,3,4] becomes [1,2,3,0,4]; slot 4 is untouched.
										int temp = situazioneAttuale[0];
										situazioneAttuale[0] = situazioneAttuale[1];
										situazioneAttuale[1] = situazioneAttuale[2];
										situazioneAttuale[2] = situazioneAttuale[3];
										situazioneAttuale[3] = temp;
										checkFinito();
										// Cleared after checkFinito, so a solved puzzle has
										// already hidden and disabled the tiles before clicks are
										// accepted again.
										inMovimento = false;
									}
								})
								.start(manager);

					}
					else if(indice == situazioneAttuale[4]&& !inMovimento)
					{
						inMovimento = true;
						SuoniSingleton.getInstance().playFire();

						// Mirrors the slot-0 move: the tile drops 60, slides to slot 1's x, then
						// rises into slot 1 while the tiles in slots 1–3 shift one slot right.
						Timeline.createSequence()
								.beginSequence()
								.push(Tween.to(parole[indice],1, 0.5f).target(xPosizioni[4], yPosizioni[4]-spostamento).ease(Linear.INOUT))
								.push(Tween.to(parole[indice],1, 0.5f).target(xPosizioni[1], yPosizioni[4]-spostamento).ease(Linear.INOUT))
								.beginParallel()
								.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(xPosizioni[4], yPosizioni[4]).ease(Linear.INOUT))
								.end()
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int i, BaseTween<?> baseTween) {
										// Rotates slots 1..4 right, e.g. [0,1,2,3,4] becomes
										// [0,4,1,2,3]; slot 0 is untouched.
										int temp = situazioneAttuale[4];
										situazioneAttuale[4] = situazioneAttuale[3];
										situazioneAttuale[3] = situazioneAttuale[2];
										situazioneAttuale[2] = situazioneAttuale[1];
										situazioneAttuale[1] = temp;
										checkFinito();
										inMovimento = false;
									}
								})
								.start(manager);

					}

				}
			});
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		// Created here but only added to the stage by apriPorta once the puzzle is solved.
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	/**
	 * Solved when slot permutazione[i] holds tile i for every i, i.e. slots 0..4 hold tiles 2, 0,
	 * 1, 3, 4 and so show regions 0..4 in order. The loop stops at the first mismatch; at the
	 * start slot 1 holds tile 1, not 0, so i = 0 already fails.
	 */
	private void checkFinito()
	{
		boolean corretto = true;
		for(int i = 0; i < situazioneAttuale.length; ++i)
		{
			if(situazioneAttuale[permutazione[i]] != soluzione[i])
			{
				corretto =false;
				break;
			}
		}
		if(corretto)
		{
			for(int i = 0; i < parole.length; ++i)
			{
				// Tiles are disabled as well as hidden, so no further move can start.
				parole[i].setTouchable(Touchable.disabled);
				parole[i].setVisible(false);
			}

			SuoniSingleton.getInstance().playAperturaporta();
			// Both door halves tween in parallel for 1.2 s to (0, 1) about their outer-edge
			// origins; apriPorta runs only when the whole timeline completes.
			Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0],3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1],3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int i, BaseTween<?> baseTween) {
							apriPorta();
						}
					})
					.start(manager);
		}
	}


	private void apriPorta() {
		
		// Added last, so the arrow draws above every other actor.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0.0f);
		
		// Tween type 5 toward 1.0 over 2 s, starting from the zero alpha set just above.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2.0f).target(1.0f).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
			}
		})
		.start(manager);
		
		// The listener removes itself on its first click, so this listener requests nextLevel only
		// once even if the arrow is clicked again before the screen changes.
		freccia.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				freccia.removeListener(this);
				
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene49a.this,NUM_SCENA+1);
				
			}
			
		});
		float originY = freccia.getY();
		// Repeats without end and without delay: 0.7 s to (0.9, 0.9), then 0.7 s back to (1, 1),
		// about the arrow's centred origin.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(-1, 0)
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
		// The parent is disposed first; then the textures, stage and batch go through
		// Common.dispose.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);

		Common.dispose(stage);

		Common.dispose(paroleTexture);
		Common.dispose(grigliaTexture);
		Common.dispose(batch);

	}
}
