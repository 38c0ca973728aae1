// Stands in for kotlin.Result's box (Result.box-impl is not callable from Java).
package unnamed;

public final class ResultHolder {
    public final Object value;

    public ResultHolder(Object value) {
        this.value = value;
    }
}
