/*
 * Presents a window of length elements starting at offset inside another zzex list, and hands out
 * the parent's b() array rather than a copy. Reads add offset to the position, and further
 * sub-lists are cut straight from the parent, so nesting adds no extra layer of indirection.
 */
package location.fused;

import com.google.android.gms.internal.location.zzer;
import com.google.android.gms.internal.location.zzex;

public final class ImmutableSubList extends zzex {
    public final zzex delegate;
    public final transient int offset;
    public final transient int length;

    public ImmutableSubList(zzex parent, int offset, int length) {
        this.delegate = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object[] b() {
        return this.delegate.b();
    }

    @Override
    public final int d() {
        // d and e give the window's bounds in the delegate's coordinates: a delegate d of 0,
        // offset 2 and length 3 give 2 and 5.
        return this.delegate.d() + this.offset;
    }

    @Override
    public final int e() {
        return this.delegate.d() + this.offset + this.length;
    }

    @Override
    public final Object get(int position) {
        zzer.zzc(position, this.length, "index");
        return this.delegate.get(position + this.offset);
    }

    @Override
    public final boolean h() {
        return true;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final zzex subList(int fromIndex, int toIndex) {
        zzer.zze(fromIndex, toIndex, this.length);
        zzex parent = this.delegate;
        // fromIndex and toIndex are relative to this view; adding offset maps them to the parent,
        // so subList(1, 2) with offset 2 asks the parent for 3 to 4.
        int start = this.offset;
        return parent.subList(fromIndex + start, toIndex + start);
    }
}
