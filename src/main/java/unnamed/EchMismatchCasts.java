/*
 * Static helpers that test for, and cast to, EchConfigMismatchException; a cast of any other
 * object throws ClassCastException.
 */
package unnamed;

import android.net.ssl.EchConfigMismatchException;

public abstract class EchMismatchCasts {
  public static EchConfigMismatchException asEchMismatch(Object x) {
    return (EchConfigMismatchException) x;
  }

  public static boolean isEchMismatch(Object x) {
    return x instanceof EchConfigMismatchException;
  }
}
