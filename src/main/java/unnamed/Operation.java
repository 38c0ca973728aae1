/*
 * Base for operations run against a SqlDatabase; the int opcode and operand are stored truncated
 * to bytes.
 */
package unnamed;

public abstract class Operation {
    public final byte opcode;
    public final byte operand;

    public abstract void execute(SqlDatabase sqlDatabase);

    public Operation(int opcode, int operand) {
        this.opcode = (byte) opcode;
        this.operand = (byte) operand;
    }
}
