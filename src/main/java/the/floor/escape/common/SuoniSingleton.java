/*
 * Plays the game's sound effects and looping music through one shared instance. Each effect method
 * names a wav file under data/sound. The first play of a name loads the file into the map, and
 * later plays reuse it. The sound setting is read on every call, so toggling it takes effect at
 * once.
 */
package the.floor.escape.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Sound effects and music, silent while the sound setting is off.
 */
public class SuoniSingleton {

	private static SuoniSingleton instance = null;

	private ObjectMap<String, Sound> suoni = new ObjectMap<String, Sound>();
	private Music musica;

	protected SuoniSingleton() {
	}

	public static SuoniSingleton getInstance() {
		if (instance == null) {
			instance = new SuoniSingleton();
		}
		return instance;
	}

	private void play(String nome) {
		// Checked before loading, so with sound off the file is never read.
		if (!Common.getSoundOn())
			return;
		Sound suono = suoni.get(nome);
		if (suono == null) {
			// Loaded once per name and kept in the map for the rest of the run.
			suono = Gdx.audio.newSound(Gdx.files.internal("data/sound/" + nome + ".wav"));
			suoni.put(nome, suono);
		}
		suono.play();
	}

	public void playAggancio() { play("aggancio"); }
	public void playAperturaporta() { play("aperturaporta"); }
	public void playBeep() { play("beep"); }
	public void playCampanelle() { play("campanelle"); }
	public void playClick1() { play("click1"); }
	public void playClick2() { play("click2"); }
	public void playClickmetallico2() { play("clickmetallico2"); }
	public void playEplosione() { play("esplosione"); }
	public void playErrore() { play("errore"); }
	public void playFire() { play("fire"); }
	public void playIngoia() { play("ingoia"); }
	public void playInterruttore() { play("interruttore"); }
	public void playKnock() { play("knock"); }
	public void playPassi() { play("passi"); }
	public void playRuota() { play("ruota"); }
	public void playRuota2() { play("ruota2"); }
	public void playSchiaccia2() { play("schiaccia2"); }
	public void playSoffio() { play("soffio"); }
	public void playSynth1() { play("synth1"); }
	public void playTaglio() { play("taglio"); }
	public void playVetro() { play("vetro"); }
	public void playZanza() { play("zanza"); }

	public void suonaMusica() {
		// Created and set to loop on the first call even with sound off, so a later call with
		// sound on only has to play it.
		if (musica == null) {
			musica = Gdx.audio.newMusic(Gdx.files.internal("data/sound/musica.wav"));
			musica.setLooping(true);
		}
		// Plays only while the saved sound setting is on.
		if (Common.getSoundOn())
			musica.play();
	}

	public void stopMusica() {
		if (musica != null)
			musica.stop();
	}

	public void pauseMusica() {
		if (musica != null)
			musica.pause();
	}

	public void resumeMusica() {
		// Resumes without reading the sound setting.
		if (musica != null)
			musica.play();
	}
}
