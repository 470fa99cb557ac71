/*
 * Returns the RemoteAction carried by a RecoverableSecurityException, which lets the user grant
 * the blocked access.
 */
package app.styles;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public final class SecurityActionHelper {
    public static RemoteAction extractUserAction(final RecoverableSecurityException exception) {
        return exception.getUserAction();
    }
}
