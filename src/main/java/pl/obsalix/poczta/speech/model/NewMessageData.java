/*
 * Holds a list of Recipient, a subject, content and an opt string, and decodes them with
 * NewMessageDataSerializer. All four fields are required. The decode loop sets one bit per index
 * it reads, and the constructor throws MissingFieldException for the first clear bit, in
 * declaration order. The recipient list goes through Recipient.RecipientSerializer wrapped in
 * qc.e_2, both in the loop and at index 0 of d(). Only opt is handled as possibly null, in
 * hashCode and by the t_2.x wrapper at index 3.
 */
package pl.obsalix.poczta.speech.model;

import a7.t_2;

import android.support.v4.media.c_2;

import androidx.fragment.app.t0_2;

import cc.i_2;

import java.util.List;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;

import nc.b_2;
import nc.e_2;

import qc.e1_2;
import qc.v_2;
import qc.x0_2;

@e_2
public final class NewMessageData {
    public static final Companion Companion = new Companion();
    public final List<Recipient> recipients;
    public final String subject;
    public final String content;
    public final String opt;

    @Override
    public final int hashCode() {
        // Folds recipients, subject and content with 31 as the multiplier. opt is added last with
        // no further multiply and counts 0 when null.
        int result = recipients.hashCode() * 31;
        int withSubject = c_2.b(this.subject, result, 31);
        int withContent = c_2.b(content, withSubject, 31);
        String opt = this.opt;
        return withContent + (opt == null ? 0 : opt.hashCode());
    }

    @Override
    public final String toString() {
        List<Recipient> recipients = this.recipients;
        String subject = this.subject;
        String content = this.content;
        String opt = this.opt;
        return t0_2.d(new StringBuilder().append("NewMessageData(recipients=").append(recipients).append(", subject=")
                .append(subject).append(", content="), content, ", opt=", opt, ")");
    }

    /**
     * Bits: recipients 1, subject 2, content 4, opt 8. Example: seen = 0x0B lacks bit 4, so
     * construction fails naming content even though opt was read.
     */
    public NewMessageData(int seen, List recipients, String subject, String content, String opt) {
        if ((seen & 1) == 0) {
            throw new MissingFieldException("recipients");
        }
        this.recipients = recipients;
        if ((seen & 2) == 0) {
            throw new MissingFieldException("subject");
        }
        this.subject = subject;
        if ((seen & 4) == 0) {
            throw new MissingFieldException("content");
        }
        this.content = content;
        if ((seen & 8) == 0) {
            throw new MissingFieldException("opt");
        }
        this.opt = opt;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the four fields through i_2.a in declaration order and returns false at the
        // first check that fails.
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewMessageData)) {
            return false;
        }
        NewMessageData data = (NewMessageData) o;
        if (!i_2.a(recipients, data.recipients)) {
            return false;
        }
        if (!i_2.a(subject, data.subject)) {
            return false;
        }
        if (!i_2.a(content, data.content)) {
            return false;
        }
        if (!i_2.a(opt, data.opt)) {
            return false;
        }
        return true;
    }

    public static final class Companion {
        public final b_2<NewMessageData> serializer() {
            return NewMessageDataSerializer.INSTANCE;
        }
    }

    public static final class NewMessageDataSerializer implements v_2 {
        public static final NewMessageDataSerializer INSTANCE = new NewMessageDataSerializer();
        public static final qc.t0_2 descriptor;

        static {
            // All four names are registered with false, and the constructor gives none of them a
            // default.
            qc.t0_2 desc = new qc.t0_2("pl.obsalix.poczta.speech.model.NewMessageData", INSTANCE, 4);
            desc.h("recipients", false);
            desc.h("subject", false);
            desc.h("content", false);
            desc.h("opt", false);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            qc.t0_2 desc = NewMessageDataSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            Object opt = null;
            Object recipients = null;
            String subject = null;
            String content = null;
            int seen = 0;
            int reading = 1;
            // The nested ifs map index 0 to recipients, 1 to subject, 2 to content and 3 to opt.
            // -1 ends the loop, and any other index throws UnknownFieldException.
            while (reading != 0) {
                int index = composite.b(desc);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                if (index != 3) {
                                    throw new UnknownFieldException(index);
                                }
                                x0_2 stringDescriptor = e1_2.a;
                                // Unlike subject and content, opt is read through composite.g with
                                // stringDescriptor and its previous value, matching the t_2.x
                                // wrapper at index 3 in d().
                                opt = composite.g(desc, 3, stringDescriptor, opt);
                                seen |= 8;
                                continue;
                            }
                            content = composite.x(desc, 2);
                            seen |= 4;
                            continue;
                        }
                        subject = composite.x(desc, 1);
                        seen |= 2;
                        continue;
                    }
                    recipients = composite.d(desc, 0, new qc.e_2<>(Recipient.RecipientSerializer.INSTANCE), recipients);
                    seen |= 1;
                    continue;
                }
                reading = 0;
            }
            composite.l(desc);
            // opt and recipients are held as Object during the loop and cast here; an absent one
            // stays null only until the constructor rejects it.
            return new NewMessageData(seen, (List) recipients, subject, content, (String) opt);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            // The order must match the descriptor indexes: the Recipient list, then two plain
            // strings, then the wrapped string for opt.
            b_2[] serializers = new b_2[4];
            serializers[0] = new qc.e_2<>(Recipient.RecipientSerializer.INSTANCE);
            e1_2 stringSerializer = e1_2.b;
            serializers[1] = stringSerializer;
            serializers[2] = stringSerializer;
            serializers[3] = t_2.x(stringSerializer);
            return serializers;
        }
    }
}
