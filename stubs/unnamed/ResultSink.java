// Stand-in for AndroidX LiveData's setter side (MutableLiveData.postValue of an operation's state).
package unnamed;

public interface ResultSink {
    void set(Outcome outcome);
}
