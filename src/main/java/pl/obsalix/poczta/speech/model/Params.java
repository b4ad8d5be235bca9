/*
 * Wraps a single folderId string that is optional on input, and decodes it with ParamsSerializer.
 * The decode loop sets bit 1 when index 0 is read. The int-and-String constructor keeps the
 * decoded value only when that bit is set. Otherwise it uses the same empty default as the
 * no-argument and int constructors.
 */
package pl.obsalix.poczta.speech.model;

import cc.i_2;

import d9.f;

import kotlinx.serialization.UnknownFieldException;

import nc.b_2;
import nc.e_2;

import qc.e1_2;
import qc.t0_2;
import qc.v_2;

@e_2
public final class Params {
    public static final Companion Companion = new Companion();
    public final String folderId;

    /**
     * flags is never read; ListItemsData passes 0 to get the default.
     */
    public Params(int flags) {
        folderId = "";
    }

    @Override
    public final String toString() {
        return f.b("Params(folderId=", folderId, ")");
    }

    /**
     * Example: seen = 0 ignores the folderId argument, even a non-null one, and stores the
     * default.
     */
    public Params(int seen, String folderId) {
        if ((seen & 1) == 0) {
            this.folderId = "";
        } else {
            this.folderId = folderId;
        }
    }

    public Params() {
        this(0);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Params)) {
            return false;
        }
        Params params = (Params) o;
        if (!i_2.a(folderId, params.folderId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return folderId.hashCode();
    }

    public static final class Companion {
        public final b_2<Params> serializer() {
            return ParamsSerializer.INSTANCE;
        }
    }

    public static final class ParamsSerializer implements v_2 {
        public static final ParamsSerializer INSTANCE = new ParamsSerializer();
        public static final t0_2 descriptor;

        static {
            t0_2 desc = new t0_2("pl.obsalix.poczta.speech.model.Params", INSTANCE, 1);
            // Registered with true, matching the constructor's default when the field is absent.
            desc.h("folderId", true);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            t0_2 desc = ParamsSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            int reading = 1;
            String folderId = null;
            int seen = 0;
            // Any index other than 0 or -1 throws UnknownFieldException. A repeated index 0
            // overwrites folderId and leaves the mask at 1.
            while (reading != 0) {
                int index = composite.b(desc);
                if (index != -1) {
                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }
                    folderId = composite.x(desc, 0);
                    seen |= 1;
                    continue;
                }
                reading = 0;
            }
            composite.l(desc);
            return new Params(seen, folderId);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            return new b_2[]{e1_2.b};
        }
    }
}
