/*
 * Lets an activity veto ads; isAdDisabled defers showing, default false.
 */
package app.lifecycle;

public interface AdGatedActivity {
	boolean canShowAdHere();
	
	default boolean isAdDisabled() {
		return false;
	}
}
