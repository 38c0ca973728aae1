/*
 * Holds a constant zero; loading the class also queries its class loader.
 */
package unnamed;

public abstract class LoaderHolder {
   public static final int value;

   static {
      value = 0;
      LoaderHolder.class.getClassLoader();
   }
}
