/*
 * Groups operations by opcode into TreeMaps keyed by operand, so each group iterates in ascending
 * operand order. Byte values become Integer keys and can be negative. When an opcode and operand
 * pair repeats, a warning is logged and the later operation replaces the earlier one.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.TreeMap;

public final class MigrationContainer {
    public final LinkedHashMap migrationsByVersion;

    public MigrationContainer(byte b) {
        switch (b) {
            case 1:
                this.migrationsByVersion = new LinkedHashMap();
                return;
            default:
                // Any argument other than 1 gives an access-ordered map, so each get in
                // addMigrations moves that opcode's entry to the end of the iteration order.
                this.migrationsByVersion = new LinkedHashMap(0, 0.75f, true);
                return;
        }
    }

    public void addMigrations(Operation... operationArr) {
        for (Operation operation : operationArr) {
            byte b = operation.opcode;
            byte b2 = operation.operand;
            LinkedHashMap linkedHashMap = this.migrationsByVersion;
            Integer valueOf = Integer.valueOf(b);
            Object obj = linkedHashMap.get(valueOf);
            if (obj == null) {
                obj = new TreeMap();
                linkedHashMap.put(valueOf, obj);
            }
            TreeMap migrations = (TreeMap) obj;
            Integer valueOf2 = Integer.valueOf(b2);
            if (migrations.containsKey(valueOf2)) {
                Log.w("ROOM", "Overriding migration " + migrations.get(valueOf2) + " with " + operation);
            }
            migrations.put(valueOf2, operation);
        }
    }
}
