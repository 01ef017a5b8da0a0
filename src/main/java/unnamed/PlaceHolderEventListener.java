package unnamed;

/**
 * A placeholder's event listener; PlaceHolderController keeps one but calls nothing on it.
 */
interface PlaceHolderEventListener {
}
