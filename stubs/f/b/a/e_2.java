// Stand-in for XXPermissions' permission callback, under the names the app calls.
package f.b.a;

import java.util.List;

public interface e_2 {
    /** Granted permissions; allGranted when none was denied. */
    void a(List<String> permissions, boolean allGranted);

    /** Denied permissions. */
    default void b(List<String> permissions, boolean never) {
    }
}
