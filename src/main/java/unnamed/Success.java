/*
 * A successful worker result wrapping output data; equality, hashing and text are based on that
 * data.
 */
package unnamed;

public final class Success extends WorkerResult {
    public final ResultData outputData;

    public Success(ResultData outputData) {
        this.outputData = outputData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so only another Success with equal output data matches; a
        // null outputData would throw here.
        if (obj == null || Success.class != obj.getClass()) {
            return false;
        }
        return this.outputData.equals(((Success) obj).outputData);
    }

    @Override
    public final int hashCode() {
        return this.outputData.hashCode() + (Success.class.getName().hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Success {mOutputData=" + this.outputData + '}';
    }
}
