// Stands in for AppCompat's ViewUtils: a static flag that is only read.
package unnamed;

public class ViewUtils {
    public static boolean a;
}
