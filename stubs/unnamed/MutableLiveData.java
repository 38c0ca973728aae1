// Stand-in for AndroidX MutableLiveData holding an operation's state: keeps the last value set.
package unnamed;

public class MutableLiveData implements ResultSink {
    public volatile Outcome value;

    @Override
    public void set(Outcome outcome) {
        // Stores only; LiveData would also notify observers.
        this.value = outcome;
    }
}
