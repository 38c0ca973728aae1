// Stand-in for DataStore's InitializerApi (runs the migrations update function).
package unnamed;

public interface InitializerApi {
    Object a(Object update);
}
