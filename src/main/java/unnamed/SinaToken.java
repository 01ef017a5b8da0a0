/*
 * A final AccessToken subtype that adds no fields or methods.
 */
package unnamed;

public final class SinaToken extends AccessToken {
}
