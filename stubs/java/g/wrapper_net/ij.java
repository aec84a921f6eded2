/*
 * Stand-in for the outside network stack's body type (its obfuscated name is kept): a body read
 * as a stream.
 */
package g.wrapper_net;

import java.io.IOException;
import java.io.InputStream;

public interface ij {
    InputStream in() throws IOException;
}
