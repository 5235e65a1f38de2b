/*
 * Maps a fling to one of four callbacks by its dominant axis. Equal speeds count as vertical, and
 * a zero fling calls onUp. Positive y points down on screen, so an upward swipe calls onUp. The
 * adapter's own fling result is returned unchanged.
 */
package the.floor.escape.common;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Turns a fling into one of four directions.
 */
public class SimpleDirectionGestureDetector extends GestureDetector {
	public interface DirectionListener {
		void onLeft();

		void onRight();

		void onUp();

		void onDown();
	}

	public SimpleDirectionGestureDetector(final DirectionListener directionListener) {
		super(new GestureAdapter() {
			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0)
						directionListener.onRight();
					else
						directionListener.onLeft();
				} else {
					// screen y grows downwards
					if (velocityY > 0)
						directionListener.onDown();
					else
						directionListener.onUp();
				}
				return super.fling(velocityX, velocityY, button);
			}
		});
	}
}
