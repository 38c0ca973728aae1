// Stands in for AndroidX MediatorLiveData.Source: the observer plugged into one source.
package unnamed;

public class ObservedSource {
    public ObservableData source;
}
