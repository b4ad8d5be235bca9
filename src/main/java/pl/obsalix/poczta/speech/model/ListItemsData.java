/*
 * Holds a params value and a list of ListItemData, and supplies the serializer that builds them
 * from encoded input. ListItemsDataSerializer.b reads fields by index into locals and records each
 * field it met as a bit in a mask. It then hands the mask and the values to the int-taking
 * constructor, which fills in a default for each absent field. Both fields are optional, so an
 * input holding neither yields the same defaults the no-argument constructor gives.
 */
package pl.obsalix.poczta.speech.model;

import cc.i_2;

import java.util.List;

import kotlinx.serialization.UnknownFieldException;

import nc.b_2;
import nc.e_2;

import qc.t0_2;
import qc.v_2;

import tb.j_2;

@e_2
public final class ListItemsData {
    public static final Companion Companion = new Companion();
    public final Params params;
    public final List<ListItemData> items;

    /**
     * Example: seen = 2 means only items was read, so params becomes new Params(0) while items is
     * kept from the argument; seen = 0 gives both defaults.
     */
    public ListItemsData(int seen, Params params, List items) {
        // Bit 0 marks "params", bit 1 marks "items"; absent fields get their defaults.
        this.params = (seen & 1) == 0 ? new Params(0) : params;
        if ((seen & 2) == 0) {
            this.items = j_2.a;
        } else {
            this.items = items;
        }
    }

    /**
     * The argument is never read; each call gets fresh default params and the j_2.a list.
     */
    public ListItemsData(Object marker) {
        Params params = new Params(0);
        j_2 emptyItems = j_2.a;
        this.params = params;
        items = emptyItems;
    }

    public ListItemsData() {
        this(null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListItemsData)) {
            return false;
        }
        ListItemsData data = (ListItemsData) o;
        if (!i_2.a(params, data.params)) {
            return false;
        }
        if (!i_2.a(items, data.items)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines as 31 times the params hash plus the items hash, covering the same two fields
        // that equals checks.
        int result = params.hashCode() * 31;
        return items.hashCode() + result;
    }

    @Override
    public final String toString() {
        Params params = this.params;
        List items = this.items;
        return "ListItemsData(params=" + params + ", items=" + items + ")";
    }

    public static final class Companion {
        public final b_2<ListItemsData> serializer() {
            return ListItemsDataSerializer.INSTANCE;
        }
    }

    public static final class ListItemsDataSerializer implements v_2 {
        public static final ListItemsDataSerializer INSTANCE = new ListItemsDataSerializer();
        public static final t0_2 descriptor;

        static {
            // Both names are registered with true, matching the constructor, which defaults either
            // field when its bit is clear.
            t0_2 desc = new t0_2("pl.obsalix.poczta.speech.model.ListItemsData", INSTANCE, 2);
            desc.h("params", true);
            desc.h("items", true);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            t0_2 desc = ListItemsDataSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            Object items = null;
            Object params = null;
            int reading = 1;
            int seen = 0;
            // Loops until composite.b returns -1. Index 0 sets bit 1, index 1 sets bit 2, and any
            // other index throws UnknownFieldException. Because the bits are OR-ed in, a repeated
            // index leaves the mask unchanged.
            while (reading != 0) {
                int index = composite.b(desc);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        items = composite.d(desc, 1, new qc.e_2<>(ListItemData.ListItemDataSerializer.INSTANCE), items);
                        seen |= 2;
                        continue;
                    }
                    params = composite.d(desc, 0, Params.ParamsSerializer.INSTANCE, params);
                    seen |= 1;
                    continue;
                }
                reading = 0;
            }
            composite.l(desc);
            // The casts rely on the loop storing only Params at index 0 and a list at index 1; a
            // slot that was never read stays null and is replaced by its default in the
            // constructor.
            return new ListItemsData(seen, (Params) params, (List) items);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            return new b_2[]{Params.ParamsSerializer.INSTANCE, new qc.e_2<>(ListItemData.ListItemDataSerializer.INSTANCE)};
        }
    }
}
