// Stand-in for datatransport's Priority (exactly these three constants).
package unnamed;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
