/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.util;

import java.io.File;
import java.io.IOException;

public class TCStreamUtil {
    /** Understands the one mode the project asks for, "a+x": executable for everyone. */
    public static void setFileMode(File file, String mode) throws IOException {
        if (!"a+x".equals(mode) || !file.setExecutable(true, false)) {
            throw new IOException("Cannot set mode " + mode + " on " + file);
        }
    }
}
