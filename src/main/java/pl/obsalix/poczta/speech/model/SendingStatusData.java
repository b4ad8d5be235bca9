/*
 * Holds a sent flag and an error message, both required, and decodes them with
 * SendingStatusDataSerializer. The decode loop reads sent at index 0 through composite.z and
 * errorMessage at index 1 through composite.g, setting bits 1 and 2. The constructor checks sent
 * first, then errorMessage, throwing MissingFieldException for the first one absent. errorMessage
 * is the field handled as possibly null, in hashCode and by the t_2.x wrapper in d().
 */
package pl.obsalix.poczta.speech.model;

import a7.t_2;

import cc.i_2;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;

import nc.b_2;
import nc.e_2;

import qc.e1_2;
import qc.h_2;
import qc.t0_2;
import qc.v_2;
import qc.x0_2;

@e_2
public final class SendingStatusData {
    public static final Companion Companion = new Companion();
    public final boolean sent;
    public final String errorMessage;

    /**
     * Example: seen = 2 fails on sent even though errorMessage was read, because sent is checked
     * first.
     */
    public SendingStatusData(int seen, boolean sent, String errorMessage) {
        if ((seen & 1) == 0) {
            throw new MissingFieldException("sent");
        }
        this.sent = sent;
        if ((seen & 2) == 0) {
            throw new MissingFieldException("errorMessage");
        }
        this.errorMessage = errorMessage;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SendingStatusData)) {
            return false;
        }
        SendingStatusData data = (SendingStatusData) o;
        if (sent != data.sent) {
            return false;
        }
        if (!i_2.a(errorMessage, data.errorMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: sent = true with a null errorMessage gives 1 * 31 + 0 = 31; sent = false with a
        // null message gives 0.
        int sent = this.sent ? 1 : 0;
        int result = (sent != 0 ? 1 : sent) * 31;
        String errorMessage = this.errorMessage;
        return result + (errorMessage == null ? 0 : errorMessage.hashCode());
    }

    @Override
    public final String toString() {
        return "SendingStatusData(sent=" + sent + ", errorMessage=" + errorMessage + ")";
    }

    public static final class Companion {
        public final b_2<SendingStatusData> serializer() {
            return SendingStatusDataSerializer.INSTANCE;
        }
    }

    public static final class SendingStatusDataSerializer implements v_2 {
        public static final SendingStatusDataSerializer INSTANCE = new SendingStatusDataSerializer();
        public static final t0_2 descriptor;

        static {
            t0_2 desc = new t0_2("pl.obsalix.poczta.speech.model.SendingStatusData", INSTANCE, 2);
            // Both are registered with false, so neither has a default.
            desc.h("sent", false);
            desc.h("errorMessage", false);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            t0_2 desc = SendingStatusDataSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            Object errorMessage = null;
            int reading = 1;
            int seen = 0;
            boolean sent = false;
            // -1 ends the loop; indexes other than 0 and 1 throw UnknownFieldException.
            while (reading != 0) {
                int index = composite.b(desc);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        x0_2 stringDescriptor = e1_2.a;
                        errorMessage = composite.g(desc, 1, errorMessage);
                        seen |= 2;
                        continue;
                    }
                    sent = composite.z(desc, 0);
                    seen |= 1;
                    continue;
                }
                reading = 0;
            }
            composite.l(desc);
            // sent stays false if it was never read, but the constructor rejects that case before
            // the value is stored.
            return new SendingStatusData(seen, sent, (String) errorMessage);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            // h_2.b for the boolean at index 0 and the t_2.x-wrapped string for index 1, in
            // descriptor order.
            return new b_2[]{h_2.b, t_2.x(e1_2.b)};
        }
    }
}
