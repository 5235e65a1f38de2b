/*
 * Lets a particle effect ride the stage's act and draw passes. act advances it by the frame delta
 * and draw renders it, and both skip while no effect is set.
 */
package the.floor.escape.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleEffectActor extends Actor {
	ParticleEffect effect;

	public void setEffect(ParticleEffect effect) {
		this.effect = effect;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (effect != null)
			effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (effect != null)
			effect.draw(batch);
	}
}
