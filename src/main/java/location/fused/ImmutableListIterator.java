/*
 * Walks a zzex list in both directions by position, with a cursor that sits between elements. next
 * returns the element at the cursor and then advances it, while previous steps back first and
 * returns the element there. The size is read once in the constructor, so the iterator keeps the
 * size the list had at that point.
 */
package location.fused;

import com.google.android.gms.internal.location.zzer;
import com.google.android.gms.internal.location.zzex;
import com.google.android.gms.internal.location.zzfa;

import java.util.NoSuchElementException;

public final class ImmutableListIterator extends zzfa {
    public final int size;
    public int index;
    public final zzex list;

    public ImmutableListIterator(zzex list, int startIndex) {
        int size;
        size = list.size();
        zzer.zzd(startIndex, size, "index");
        this.size = size;
        this.index = startIndex;
        this.list = list;
    }

    public final Object elementAt(int position) {
        return this.list.get(position);
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // Example: with size 3 and index 2, next returns element 2 and leaves index at 3,
            // after which hasNext is false.
            int current = this.index;
            this.index = current + 1;
            return elementAt(current);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            // previous decrements before reading, so from index 3 it returns element 2; nextIndex
            // and previousIndex then report 2 and 1.
            int current = this.index - 1;
            this.index = current;
            return elementAt(current);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }
}
