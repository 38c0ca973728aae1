// Stand-in for DataStore's InitializerApi (runs the migrations update function).
package unnamed;

public interface np {
    Object a(Object update);
}
