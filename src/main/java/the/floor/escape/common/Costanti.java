package the.floor.escape.common;

public class Costanti {
	/**
	 * A compile-time constant, so code guarded by it is dropped while it is false.
	 */
	public static final boolean DEBUG = false;

	// minuti tra due letture del file pubblicitario
	public static final int MINUTI_ATTESA = 60 * 24;

	// minuti tra due salti di livello con la moneta
	public static final int MINUTI_ATTESA2 = 30;

	public static final String PUB_URL = "http://localhost:8765/pub.txt";
}
