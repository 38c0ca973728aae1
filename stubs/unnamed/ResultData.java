// Stand-in for androidx.work.Data (a worker's input/output/progress values): its key/value map.
package unnamed;

import java.util.HashMap;

public class ResultData {
    public HashMap values = new HashMap();

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** Value equality over the key/value map (Success compares its output data this way). */
    @Override
    public boolean equals(Object other) {
        return other instanceof ResultData && values.equals(((ResultData) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode() * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Data {");
        for (Object key : values.keySet()) {
            sb.append(key).append(" : ").append(values.get(key)).append(", ");
        }
        return sb.append("}").toString();
    }
}
