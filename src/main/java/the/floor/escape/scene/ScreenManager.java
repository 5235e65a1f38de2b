/*
 * Keeps one shared screen switcher for the game that builds each screen once, caches it, and hands
 * it to the MainGame set by initialize. Level numbers from nextLevel are turned into ScreenEnum
 * values by getLivelloDaNum, saved as progress through Common when they are higher than the stored
 * level, and then passed to show. When a current screen is given, show fades its stage out first
 * and switches only when the fade ends. The dispose methods take screens out of the cache, and the
 * no-argument version also drops the singleton.
 */
package the.floor.escape.scene;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntMap;

import the.floor.escape.common.Common;
import the.floor.escape.lib.MainGame;

/**
 * Singleton per gestire le schermate
 */

public final class ScreenManager {

    /**
     * Created lazily by getInstance and set back to null by dispose(), so the next getInstance
     * returns a new manager that has no game until initialize is called again.
     */
    private static ScreenManager instance;

    /**
     * Last level number passed to nextLevel, stored before clamping, so it can be above 100;
     * setLivello does not write this field because its local variable of the same name hides it.
     */
    public int ultimoLivello = 0;

    private MainGame game;
    /**
     * Cache of built screens keyed by ScreenEnum.ordinal(), so each enum value maps to at most one
     * live instance until it is disposed.
     */
    private IntMap<GameScreen> screens = new IntMap<GameScreen>();

    /**
     * Screen most recently handed to the game; inside the fade callback it is set only when the
     * fade finishes, not when show is called.
     */
    GameScreen next;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Must be called before show, because show does nothing at all while game is null.
     */
    public void initialize(MainGame game) {
        this.game = game;
    }

    /**
     * With a current screen, the switch is deferred: the root of its stage fades to alpha 0 over
     * one second, and then the runnable builds or reuses the target and hands it to the game.
     * Without one, the same steps run at once.
     */
    public void show(GameScreen current, final ScreenEnum screen) {
        // A null game makes the whole call a silent no-op, with no exception and no screen change.
        if (game != null) {
            if (current != null) {
                //creo albero di azioni
                current.stage.getRoot().addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is built through getScreenInstance only on its first request,
                        // and later requests reuse the cached instance.
                        if (!screens.containsKey(screen.ordinal())) {
                            screens.put(screen.ordinal(), screen.getScreenInstance());
                        }
                        next = screens.get(screen.ordinal());

                        // init() runs on every show, cached or new, so a reused screen is reset
                        // before the game receives it.
                        next.init();
                        game.setNextScreen(next);
                    }
                })));
            }else{
                // Same build-or-reuse steps as the fade callback, done right away because there is
                // no stage to fade.
                if (!screens.containsKey(screen.ordinal())) {
                    screens.put(screen.ordinal(), screen.getScreenInstance());
                }
                next = screens.get(screen.ordinal());

                next.init();
                game.setNextScreen(next);
            }
        }
    }

    /**
     * Maps a level number to its screen: -1 gives HOME, 0 gives SELEZIONE_LIVELLO, and 1 to 100
     * give SCENE1 to SCENE100 with matching numbers, for example 37 gives SCENE37.
     */
    private ScreenEnum getLivelloDaNum(int numLivello){
        ScreenEnum screen;
        switch (numLivello) {
            case -1:
                screen = ScreenEnum.HOME;
                break;
            case 0:
                screen = ScreenEnum.SELEZIONE_LIVELLO;
                break;

            case 1:
                screen = ScreenEnum.SCENE1;
                break;
            case 2:
                screen = ScreenEnum.SCENE2;
                break;
            case 3:
                screen = ScreenEnum.SCENE3;
                break;
            case 4:
                screen = ScreenEnum.SCENE4;
                break;
            case 5:
                screen = ScreenEnum.SCENE5;
                break;
            case 6:
                screen = ScreenEnum.SCENE6;
                break;
            case 7:
                screen = ScreenEnum.SCENE7;
                break;
            case 8:
                screen = ScreenEnum.SCENE8;
                break;
            case 9:
                screen = ScreenEnum.SCENE9;
                break;
            case 10:
                screen = ScreenEnum.SCENE10;
                break;
            case 11:
                screen = ScreenEnum.SCENE11;
                break;
            case 12:
                screen = ScreenEnum.SCENE12;
                break;
            case 13:
                screen = ScreenEnum.SCENE13;
                break;
            case 14:
                screen = ScreenEnum.SCENE14;
                break;
            case 15:
                screen = ScreenEnum.SCENE15;
                break;
            case 16:
                screen = ScreenEnum.SCENE16;
                break;
            case 17:
                screen = ScreenEnum.SCENE17;
                break;
            case 18:
                screen = ScreenEnum.SCENE18;
                break;
            case 19:
                screen = ScreenEnum.SCENE19;
                break;
            case 20:
                screen = ScreenEnum.SCENE20;
                break;
            case 21:
                screen = ScreenEnum.SCENE21;
                break;
            case 22:
                screen = ScreenEnum.SCENE22;
                break;
            case 23:
                screen = ScreenEnum.SCENE23;
                break;
            case 24:
                screen = ScreenEnum.SCENE24;
                break;
            case 25:
                screen = ScreenEnum.SCENE25;
                break;
            case 26:
                screen = ScreenEnum.SCENE26;
                break;
            case 27:
                screen = ScreenEnum.SCENE27;
                break;
            case 28:
                screen = ScreenEnum.SCENE28;
                break;
            case 29:
                screen = ScreenEnum.SCENE29;
                break;
            case 30:
                screen = ScreenEnum.SCENE30;
                break;
            case 31:
                screen = ScreenEnum.SCENE31;
                break;
            case 32:
                screen = ScreenEnum.SCENE32;
                break;
            case 33:
                screen = ScreenEnum.SCENE33;
                break;
            case 34:
                screen = ScreenEnum.SCENE34;
                break;
            case 35:
                screen = ScreenEnum.SCENE35;
                break;
            case 36:
                screen = ScreenEnum.SCENE36;
                break;
            case 37:
                screen = ScreenEnum.SCENE37;
                break;
            case 38:
                screen = ScreenEnum.SCENE38;
                break;
            case 39:
                screen = ScreenEnum.SCENE39;
                break;
            case 40:
                screen = ScreenEnum.SCENE40;
                break;
            case 41:
                screen = ScreenEnum.SCENE41;
                break;
            case 42:
                screen = ScreenEnum.SCENE42;
                break;
            case 43:
                screen = ScreenEnum.SCENE43;
                break;
            case 44:
                screen = ScreenEnum.SCENE44;
                break;
            case 45:
                screen = ScreenEnum.SCENE45;
                break;
            case 46:
                screen = ScreenEnum.SCENE46;
                break;
            case 47:
                screen = ScreenEnum.SCENE47;
                break;
            case 48:
                screen = ScreenEnum.SCENE48;
                break;
            case 49:
                screen = ScreenEnum.SCENE49;
                break;
            case 50:
                screen = ScreenEnum.SCENE50;
                break;
            case 51:
                screen = ScreenEnum.SCENE51;
                break;
            case 52:
                screen = ScreenEnum.SCENE52;
                break;
            case 53:
                screen = ScreenEnum.SCENE53;
                break;
            case 54:
                screen = ScreenEnum.SCENE54;
                break;
            case 55:
                screen = ScreenEnum.SCENE55;
                break;
            case 56:
                screen = ScreenEnum.SCENE56;
                break;
            case 57:
                screen = ScreenEnum.SCENE57;
                break;
            case 58:
                screen = ScreenEnum.SCENE58;
                break;
            case 59:
                screen = ScreenEnum.SCENE59;
                break;
            case 60:
                screen = ScreenEnum.SCENE60;
                break;
            case 61:
                screen = ScreenEnum.SCENE61;
                break;
            case 62:
                screen = ScreenEnum.SCENE62;
                break;
            case 63:
                screen = ScreenEnum.SCENE63;
                break;
            case 64:
                screen = ScreenEnum.SCENE64;
                break;
            case 65:
                screen = ScreenEnum.SCENE65;
                break;
            case 66:
                screen = ScreenEnum.SCENE66;
                break;
            case 67:
                screen = ScreenEnum.SCENE67;
                break;
            case 68:
                screen = ScreenEnum.SCENE68;
                break;
            case 69:
                screen = ScreenEnum.SCENE69;
                break;
            case 70:
                screen = ScreenEnum.SCENE70;
                break;
            case 71:
                screen = ScreenEnum.SCENE71;
                break;
            case 72:
                screen = ScreenEnum.SCENE72;
                break;
            case 73:
                screen = ScreenEnum.SCENE73;
                break;
            case 74:
                screen = ScreenEnum.SCENE74;
                break;
            case 75:
                screen = ScreenEnum.SCENE75;
                break;
            case 76:
                screen = ScreenEnum.SCENE76;
                break;
            case 77:
                screen = ScreenEnum.SCENE77;
                break;
            case 78:
                screen = ScreenEnum.SCENE78;
                break;
            case 79:
                screen = ScreenEnum.SCENE79;
                break;
            case 80:
                screen = ScreenEnum.SCENE80;
                break;
            case 81:
                screen = ScreenEnum.SCENE81;
                break;
            case 82:
                screen = ScreenEnum.SCENE82;
                break;
            case 83:
                screen = ScreenEnum.SCENE83;
                break;
            case 84:
                screen = ScreenEnum.SCENE84;
                break;
            case 85:
                screen = ScreenEnum.SCENE85;
                break;
            case 86:
                screen = ScreenEnum.SCENE86;
                break;
            case 87:
                screen = ScreenEnum.SCENE87;
                break;
            case 88:
                screen = ScreenEnum.SCENE88;
                break;
            case 89:
                screen = ScreenEnum.SCENE89;
                break;
            case 90:
                screen = ScreenEnum.SCENE90;
                break;
            case 91:
                screen = ScreenEnum.SCENE91;
                break;
            case 92:
                screen = ScreenEnum.SCENE92;
                break;
            case 93:
                screen = ScreenEnum.SCENE93;
                break;
            case 94:
                screen = ScreenEnum.SCENE94;
                break;
            case 95:
                screen = ScreenEnum.SCENE95;
                break;
            case 96:
                screen = ScreenEnum.SCENE96;
                break;
            case 97:
                screen = ScreenEnum.SCENE97;
                break;
            case 98:
                screen = ScreenEnum.SCENE98;
                break;
            case 99:
                screen = ScreenEnum.SCENE99;
                break;
            case 100:
                screen = ScreenEnum.SCENE100;
                break;
            // Any other number, such as -5 or 150, falls back to SCENE1; nextLevel clamps above
            // 100 first, but dispose(int) does not, so dispose(150) disposes SCENE1.
            default:
                screen = ScreenEnum.SCENE1;//nel caso intenda propio andare ad un livello che non esiste.
                break;
        }
        return screen;
    }

    /**
     * Only ever raises the saved progress. For example, with a stored next level of 5, num 3
     * leaves it at 5 and num 7 stores 7.
     */
    public void setLivello(int num){
        int ultimoLivello = Common.getNextLevel();
        if(num > ultimoLivello){
            Common.setNextLevel(num);
        }
    }

    /**
     * Records the level, saves it as progress, switches screens, and may request a full-page ad,
     * in that order.
     */
    public void nextLevel(GameScreen current, int numLivello, boolean showAD){
        // Tracking, the field and the saved progress all use the unclamped number, so 120 is
        // tracked as "Scene120" and stored as 120 while the screen shown is SCENE100.
        MainGame.track("Scene"+numLivello);
        ultimoLivello = numLivello;
        setLivello(numLivello);
        // Clamps only the upper end, so 0 and -1 still reach the selection and home screens, and
        // numbers below -1 reach SCENE1 through the default case.
        if(numLivello>100)numLivello = 100;

        final ScreenEnum screen = getLivelloDaNum(numLivello);

        show(current, screen);

        // The ad is requested right after show returns, so when a current screen is fading the ad
        // comes before the switch. It is skipped when the handler is null, when showAD is false,
        // or for the clamped levels 2 and below, which include home and selection.
        if(MainGame.commentiDialogHandler != null && showAD && numLivello > 2)MainGame.commentiDialogHandler.showFullPageAD();
    }

    /**
     * Shortcut that always allows the full-page ad.
     */
    public void nextLevel(GameScreen current, int numLivello){
        nextLevel(current, numLivello, true);
    }

    /**
     * The number goes through the same mapping as nextLevel but without the clamp, so unknown
     * numbers dispose SCENE1.
     */
    public void dispose(int numLivello) {
        ScreenEnum screen = getLivelloDaNum(numLivello);
        dispose(screen);
    }

    public void dispose(ScreenEnum screen){
        // remove returns the cached screen, which is then disposed; nothing happens if that screen
        // was never built, and a later show builds a fresh instance.
        if(screens.containsKey(screen.ordinal()))screens.remove(screen.ordinal()).dispose();
    }

    /**
     * Disposes every cached screen and empties the cache before dropping the singleton, so code
     * that still holds this object sees an empty cache but the same game.
     */
    public void dispose() {
        for (Screen screen : screens.values()) {
            screen.dispose();
        }
        screens.clear();
        // After this, getInstance builds a new manager, and initialize must be called on it before
        // show can change screens.
        instance = null;
    }

}
