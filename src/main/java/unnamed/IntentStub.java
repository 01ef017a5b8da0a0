/*
 * Intent subclass adding no members, so it behaves exactly like Intent.
 */
package unnamed;

import android.content.Intent;

public class IntentStub extends Intent {
}
