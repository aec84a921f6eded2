/*
 * Stand-in for the outside network stack's URL helper (its obfuscated name is kept).
 */
package g.wrapper_net;

import android.util.Pair;

import java.net.URI;

public class fz {
    /**
     * Splits a URL into "scheme://host[:port]" and the rest (path, query and fragment). The second
     * argument is unused here.
     */
    public static Pair<String, String> b(String url, Object unused) {
        URI uri = URI.create(url);
        String prefix = uri.getScheme() + "://" + uri.getRawAuthority();
        return new Pair<>(prefix, url.substring(prefix.length()));
    }
}
