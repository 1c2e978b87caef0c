/*
 * Holds only the State enum naming a store's loading stages.
 */
package ir.melvono.playstore;

/** A store server the app reads apps from. */
public class Server {

	/** The loading states a store passes through. */
	public enum State {
		QUEUED, PARSING, PARSED, FAILED
	}
}
