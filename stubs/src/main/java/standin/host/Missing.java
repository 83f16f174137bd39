/*
 * Part of the stand-in client: prints one `missing <id>` line for each resource the mod asks for
 * that is not there.
 */
package standin.host;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Missing {
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

    private Missing() {}

    public static void report(Object id) {
        if (SEEN.add(id.toString())) System.out.println("missing " + id);
    }
}
