// Stands in for AppCompat's ViewUtils (obfuscated l31): a static flag that is only read.
package unnamed;

public class l31 {
    public static boolean a;
}
