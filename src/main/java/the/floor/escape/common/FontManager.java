/*
 * Lazily loads and caches four bitmap fonts behind one shared instance. Each getter loads its font
 * from the .fnt and .png pair under data/font on the first call and returns that same object
 * afterwards. The false flag leaves glyphs unflipped, for y-up drawing.
 */
package the.floor.escape.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class FontManager {

	private static FontManager instance = null;

	private BitmapFont fontDefault, font25, fontBig, fontD120;

	protected FontManager() {
	}

	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	private static BitmapFont carica(String nome) {
		return new BitmapFont(Gdx.files.internal("data/font/" + nome + ".fnt"), Gdx.files.internal("data/font/" + nome + ".png"), false);
	}

	public BitmapFont getDefault() {
		if (fontDefault == null)
			fontDefault = carica("f38");
		return fontDefault;
	}

	public BitmapFont get25() {
		if (font25 == null)
			font25 = carica("f25");
		return font25;
	}

	public BitmapFont getBig() {
		if (fontBig == null)
			fontBig = carica("f50");
		return fontBig;
	}

	public BitmapFont getD120() {
		if (fontD120 == null)
			fontD120 = carica("d120");
		return fontD120;
	}
}
