// Stand-in for DataStore's uncloseable OutputStream wrapper.
package unnamed;

import java.io.OutputStream;

public abstract class UncloseableOutputStream extends OutputStream {
}
