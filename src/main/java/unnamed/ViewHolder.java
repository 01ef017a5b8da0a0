package unnamed;

/**
 * The screen that currently shows the player. It registers itself with
 * GalmevelEnvironment.setCurrentHolder.
 */
public interface ViewHolder {
}
