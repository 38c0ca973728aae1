/*
 * Lazily walks a generated sequence: the first element comes from the source's start function, and
 * each later one from its step function applied to the previous element, ending at the first null.
 * hasNext and next share state, so each element is computed once.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class SequenceIterator implements Iterator, KMappedMarker {
   public final GeneratorSequence source;
   // -2: not started, -1: next value pending, 0: exhausted, 1: value ready
   public int state = -2;
   public Object current;

   public SequenceIterator(GeneratorSequence source) {
      super();
      this.source = source;
   }

    public final void computeNext() {
      if (this.state == -2) {
         this.current = ((Function0)this.source.start).invoke();
      } else {
         Function1 step = (Function1)this.source.step;
         Object previous = this.current;
         previous.getClass();
         this.current = step.invoke(previous);
      }

      // For example, if start returns 1 and step returns x+1 up to 3 and then null, the iterator
      // yields 1, 2, 3 and then reaches state 0, which is never recomputed.
      this.state = this.current == null ? 0 : 1;
   }

    @Override
    public final boolean hasNext() {
      if (this.state < 0) {
         this.computeNext();
      }

      return this.state == 1;
   }

    @Override
    public final Object next() {
      if (this.state < 0) {
         this.computeNext();
      }

      if (this.state == 0) {
         throw new NoSuchElementException();
      } else {
         Object result = this.current;
         result.getClass();
         // Marking the value as consumed makes the next hasNext or next call compute its successor
         // from current.
         this.state = -1;
         return result;
      }
   }

    @Override
    public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
