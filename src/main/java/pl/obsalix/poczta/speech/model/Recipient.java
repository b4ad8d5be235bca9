/*
 * Wraps one required email string, used as the element type of NewMessageData's recipient list,
 * and decodes it with RecipientSerializer. The decode loop sets bit 1 when index 0 is read. The
 * constructor throws MissingFieldException for email when that bit is clear, so decoding an input
 * without the field fails.
 */
package pl.obsalix.poczta.speech.model;

import cc.i_2;

import d9.f;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;

import nc.b_2;
import nc.e_2;

import qc.e1_2;
import qc.t0_2;
import qc.v_2;

@e_2
public final class Recipient {
    public static final Companion Companion = new Companion();
    public final String email;

    @Override
    public final String toString() {
        return f.b("Recipient(email=", email, ")");
    }

    public Recipient(int seen, String email) {
        if ((seen & 1) == 0) {
            throw new MissingFieldException("email");
        }
        this.email = email;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Recipient)) {
            return false;
        }
        Recipient recipient = (Recipient) o;
        if (!i_2.a(email, recipient.email)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return email.hashCode();
    }

    public static final class Companion {
        public final b_2<Recipient> serializer() {
            return RecipientSerializer.INSTANCE;
        }
    }

    public static final class RecipientSerializer implements v_2 {
        public static final RecipientSerializer INSTANCE = new RecipientSerializer();
        public static final t0_2 descriptor;

        static {
            t0_2 desc = new t0_2("pl.obsalix.poczta.speech.model.Recipient", INSTANCE, 1);
            // Registered with false: unlike Params.folderId, this single field has no default.
            desc.h("email", false);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            t0_2 desc = RecipientSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            int reading = 1;
            String email = null;
            int seen = 0;
            // Loops until composite.b returns -1. Index 0 reads email with composite.x and sets
            // the bit, and any other index throws UnknownFieldException.
            while (reading != 0) {
                int index = composite.b(desc);
                if (index != -1) {
                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }
                    email = composite.x(desc, 0);
                    seen |= 1;
                    continue;
                }
                reading = 0;
            }
            composite.l(desc);
            // A missing email is detected here, in the constructor, after the loop and composite.l
            // have run.
            return new Recipient(seen, email);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            // One entry for index 0, the plain string serializer that Params also uses.
            return new b_2[]{e1_2.b};
        }
    }
}
