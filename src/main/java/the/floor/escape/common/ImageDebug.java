/*
 * An Image built from a texture, adding nothing to it.
 */
package the.floor.escape.common;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageDebug extends Image {
	public ImageDebug(Texture texture) {
		super(texture);
	}
}
