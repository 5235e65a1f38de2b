/*
 * Maps each screen the game can show to a constant whose getScreenInstance builds a fresh screen
 * object. The list holds HOME, SELEZIONE_LIVELLO, then SCENE1 to SCENE100, where SCENEn always
 * builds Scene{n}a. Because every constant carries its own body, the abstract method forces a
 * factory for each one, and a caller holding a constant gets a new screen on each call without
 * knowing its concrete class.
 */
package the.floor.escape.scene;

public enum ScreenEnum {
	/**
	 * Ordinal 0; ordinals follow declaration order, so HOME is the first entry of values().
	 */
	HOME {
		@Override
		protected GameScreen getScreenInstance() {
			return new SceneHome();
		}
	},
	/**
	 * Ordinal 1, sitting between HOME and the numbered scenes.
	 */
	SELEZIONE_LIVELLO {
		@Override
		protected GameScreen getScreenInstance() {
			return new SceneSelezioneLivello();
		}
	},
	/**
	 * From here SCENEn has ordinal n + 1, so SCENE1 is ordinal 2; inserting a constant above any
	 * point shifts the ordinal of every later constant by one, which changes anything that stores
	 * or compares ordinals.
	 */
	SCENE1 {
		// A constant with its own body is an anonymous subclass, so getClass() differs between
		// constants while getDeclaringClass() returns ScreenEnum for all of them.
		@Override
		protected GameScreen getScreenInstance() {
			// A new screen object is built on every call and nothing is cached here, so two calls
			// on the same constant give two separate instances.
			return new Scene1a();
		}
	},
	SCENE2 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene2a();
		}
	},
	/**
	 * Ordinal 4; valueOf("SCENE3") returns this constant, and the lookup is case-sensitive, so
	 * "scene3" throws IllegalArgumentException.
	 */
	SCENE3 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene3a();
		}
	},
	SCENE4 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene4a();
		}
	},
	SCENE5 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene5a();
		}
	},
	SCENE6 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene6a();
		}
	},
	SCENE7 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene7a();
		}
	},
	SCENE8 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene8a();
		}
	},
	SCENE9 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene9a();
		}
	},
	/**
	 * Ordinal 11; name() returns "SCENE10", so the number in each name equals ordinal() - 1
	 * throughout the numbered block.
	 */
	SCENE10 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene10a();
		}
	},
	SCENE11 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene11a();
		}
	},
	SCENE12 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene12a();
		}
	},
	SCENE13 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene13a();
		}
	},
	SCENE14 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene14a();
		}
	},
	SCENE15 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene15a();
		}
	},
	SCENE16 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene16a();
		}
	},
	SCENE17 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene17a();
		}
	},
	SCENE18 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene18a();
		}
	},
	SCENE19 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene19a();
		}
	},
	SCENE20 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene20a();
		}
	},
	SCENE21 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene21a();
		}
	},
	SCENE22 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene22a();
		}
	},
	SCENE23 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene23a();
		}
	},
	SCENE24 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene24a();
		}
	},
	/**
	 * Ordinal 26, building Scene25a in the same pattern as its neighbours.
	 */
	SCENE25 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene25a();
		}
	},
	SCENE26 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene26a();
		}
	},
	SCENE27 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene27a();
		}
	},
	SCENE28 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene28a();
		}
	},
	SCENE29 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene29a();
		}
	},
	SCENE30 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene30a();
		}
	},
	SCENE31 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene31a();
		}
	},
	SCENE32 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene32a();
		}
	},
	SCENE33 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene33a();
		}
	},
	SCENE34 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene34a();
		}
	},
	SCENE35 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene35a();
		}
	},
	SCENE36 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene36a();
		}
	},
	SCENE37 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene37a();
		}
	},
	SCENE38 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene38a();
		}
	},
	SCENE39 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene39a();
		}
	},
	SCENE40 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene40a();
		}
	},
	SCENE41 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene41a();
		}
	},
	SCENE42 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene42a();
		}
	},
	SCENE43 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene43a();
		}
	},
	SCENE44 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene44a();
		}
	},
	SCENE45 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene45a();
		}
	},
	SCENE46 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene46a();
		}
	},
	SCENE47 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene47a();
		}
	},
	SCENE48 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene48a();
		}
	},
	SCENE49 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene49a();
		}
	},
	/**
	 * Ordinal 51, in the middle of the block of one hundred numbered scenes.
	 */
	SCENE50 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene50a();
		}
	},
	SCENE51 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene51a();
		}
	},
	SCENE52 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene52a();
		}
	},
	SCENE53 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene53a();
		}
	},
	SCENE54 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene54a();
		}
	},
	SCENE55 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene55a();
		}
	},
	SCENE56 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene56a();
		}
	},
	SCENE57 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene57a();
		}
	},
	SCENE58 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene58a();
		}
	},
	SCENE59 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene59a();
		}
	},
	SCENE60 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene60a();
		}
	},
	SCENE61 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene61a();
		}
	},
	SCENE62 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene62a();
		}
	},
	SCENE63 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene63a();
		}
	},
	SCENE64 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene64a();
		}
	},
	SCENE65 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene65a();
		}
	},
	SCENE66 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene66a();
		}
	},
	SCENE67 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene67a();
		}
	},
	SCENE68 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene68a();
		}
	},
	SCENE69 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene69a();
		}
	},
	SCENE70 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene70a();
		}
	},
	SCENE71 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene71a();
		}
	},
	SCENE72 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene72a();
		}
	},
	SCENE73 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene73a();
		}
	},
	SCENE74 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene74a();
		}
	},
	/**
	 * Ordinal 76; a switch over ScreenEnum can name this constant as an unqualified case label.
	 */
	SCENE75 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene75a();
		}
	},
	SCENE76 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene76a();
		}
	},
	SCENE77 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene77a();
		}
	},
	SCENE78 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene78a();
		}
	},
	SCENE79 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene79a();
		}
	},
	SCENE80 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene80a();
		}
	},
	SCENE81 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene81a();
		}
	},
	SCENE82 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene82a();
		}
	},
	SCENE83 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene83a();
		}
	},
	SCENE84 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene84a();
		}
	},
	SCENE85 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene85a();
		}
	},
	SCENE86 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene86a();
		}
	},
	SCENE87 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene87a();
		}
	},
	SCENE88 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene88a();
		}
	},
	SCENE89 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene89a();
		}
	},
	SCENE90 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene90a();
		}
	},
	SCENE91 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene91a();
		}
	},
	SCENE92 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene92a();
		}
	},
	SCENE93 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene93a();
		}
	},
	SCENE94 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene94a();
		}
	},
	SCENE95 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene95a();
		}
	},
	SCENE96 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene96a();
		}
	},
	SCENE97 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene97a();
		}
	},
	SCENE98 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene98a();
		}
	},
	SCENE99 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene99a();
		}
	},
	/**
	 * Last constant, ordinal 101, so values().length is 102: HOME, SELEZIONE_LIVELLO and the
	 * hundred numbered scenes.
	 */
	SCENE100 {
		@Override
		protected GameScreen getScreenInstance() {
			// Like every body above, it only constructs the scene; any setup that scene needs
			// happens in its own constructor.
			return new Scene100a();
		}
	};

	/**
	 * Being abstract, it makes a constant added without an override fail to compile; protected
	 * access lets code in this package call it.
	 */
	protected abstract GameScreen getScreenInstance();
}
