/*
 * Tags a placeholder load with its load id and ad index.
 */
package unnamed;

/**
 * One load of a PlaceHolderController: requestId is the controller's load it belongs to, index the
 * ad it is showing.
 */
public final class PlaceHolderRequest {
	public int requestId;
	public int index;
}
