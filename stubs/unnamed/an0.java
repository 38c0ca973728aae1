// Stand-in for a library marker interface with no members.
package unnamed;

public interface an0 {
}
