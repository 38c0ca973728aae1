// Stands in for kotlinx.coroutines' NodeList (type only).
package unnamed;

public class JobNodeList {
}
