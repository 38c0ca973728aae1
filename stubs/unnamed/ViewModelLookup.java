// Stand-in for androidx.lifecycle's ViewModelProvider: gets or creates the view model stored under a key.
package unnamed;

public final class ViewModelLookup {
    public final ViewModelStoreHolder store;
    public final Object factory;
    public final EmptyExtras extras;

    public ViewModelLookup(ViewModelStoreHolder store, Object factory, EmptyExtras extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    public Object get(ClassReference modelClass, String key) {
        Object model = store.values.get(key);
        if (model == null) {
            try {
                // The factory and extras are ignored, unlike ViewModelProvider, which creates
                // through its factory.
                model = modelClass.type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass.type, e);
            }
            store.values.put(key, model);
        }
        return model;
    }
}
