package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Binder base that passes fixed zero and null arguments to its parent.
 */
public abstract class FunctionReferenceBase extends FunctionReferenceImpl implements PrioritySource {
   protected FunctionReferenceBase() {
      // Arity and flags are 0, and the three reference arguments are all null.
      super(0, null, null, null, 0);
   }
}
