// Stand-in for the name of a WorkInfo.State (Enum.name()).
package unnamed;

public final class StateNames {
    private StateNames() {
    }

    public static String nameOf(Object state) {
        return ((Enum<?>) state).name();
    }
}
