/*
 * Lets the tween engine read and write an actor's position, scale, rotation, alpha and colour,
 * keyed by the int tween type. getValues fills the array the engine interpolates, and setValues
 * writes the interpolated values back. Colour travels as 0-255 numbers, so a colour target of 255
 * means full intensity.
 */
package the.floor.escape.common;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Tween types for actors: 1 position, 3 scale, 4 rotation, 5 alpha, 6 colour on a 0-255 scale.
 */
public class ActorAccessor implements TweenAccessor<Actor> {
	public static final int POSIZIONE = 1;
	public static final int SCALA = 3;
	public static final int ROTAZIONE = 4;
	public static final int OPACITA = 5;
	public static final int COLORE = 6;

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
		Color c = target.getColor();
		switch (tweenType) {
		case POSIZIONE:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALA:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		case ROTAZIONE:
			returnValues[0] = target.getRotation();
			return 1;
		case OPACITA:
			returnValues[0] = c.a;
			return 1;
		case COLORE:
			// Scaled up here and divided by 255 in setValues, so a round trip keeps the colour; r
			// 0.5 reads as 127.5.
			returnValues[0] = c.r * 255;
			returnValues[1] = c.g * 255;
			returnValues[2] = c.b * 255;
			return 3;
		default:
			return -1;
		}
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		Color c = target.getColor();
		switch (tweenType) {
		case POSIZIONE:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SCALA:
			target.setScale(newValues[0], newValues[1]);
			break;
		case ROTAZIONE:
			target.setRotation(newValues[0]);
			break;
		case OPACITA:
			// Only alpha changes, with the current r, g and b written back unchanged.
			target.setColor(c.r, c.g, c.b, newValues[0]);
			break;
		case COLORE:
			target.setColor(newValues[0] / 255, newValues[1] / 255, newValues[2] / 255, c.a);
			break;
		}
	}
}
