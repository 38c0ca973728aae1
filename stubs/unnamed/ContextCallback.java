// Stand-in for the callback object a Dagger component or font request keeps (its context).
package unnamed;

public class ContextCallback {
    public Object context;
}
