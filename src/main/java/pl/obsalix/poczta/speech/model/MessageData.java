/*
 * Holds eight fields of a message record: content, id, formatted date, sender address and name,
 * two flags, and a JsonPrimitive subject. MessageDataSerializer decodes these fields. The decode
 * loop stores each field by its index and sets one bit per field. The constructor then throws
 * MissingFieldException for the first clear required bit, checking in declaration order, and
 * defaults only subject. hashCode null-checks only fromEmail and fromName, and d() wraps exactly
 * those two positions with t_2.x.
 */
package pl.obsalix.poczta.speech.model;

import a7.t_2;

import android.support.v4.media.c_2;

import androidx.appcompat.widget.p_2;

import cc.i_2;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.json.JsonPrimitive;

import nc.b_2;
import nc.e_2;

import qc.e1_2;
import qc.h_2;
import qc.t0_2;
import qc.v_2;
import qc.x0_2;

import rc.m_2;
import rc.o;
import rc.r_2;

/**
 * Message data */
@e_2
public final class MessageData {
    public static final Companion Companion = new Companion();
    public final String content;
    public final String id;
    public final String formatDate;
    public final String fromEmail;
    public final String fromName;
    public final boolean hasAtta;
    public final boolean isMailing;
    public final JsonPrimitive subject;

    /**
     * Each field's bit is 1 shifted left by its descriptor index: content 0x01, id 0x02,
     * formatDate 0x04, fromEmail 0x08, fromName 0x10, hasAtta 0x20, isMailing 0x40, subject 0x80.
     * 0xFF means every field was read. 0x7F passes every check and leaves subject to the default
     * below. 0x05 fails on id, the first clear bit in order.
     */
    public MessageData(int seen, String content, String id, String formatDate, String fromEmail, String fromName,
            boolean hasAtta, boolean isMailing, JsonPrimitive subject) {
        if ((seen & 1) == 0) {
            throw new MissingFieldException("content");
        }
        this.content = content;
        if ((seen & 2) == 0) {
            throw new MissingFieldException("id");
        }
        this.id = id;
        if ((seen & 4) == 0) {
            throw new MissingFieldException("formatDate");
        }
        this.formatDate = formatDate;
        if ((seen & 8) == 0) {
            throw new MissingFieldException("fromEmail");
        }
        this.fromEmail = fromEmail;
        if ((seen & 0x10) == 0) {
            throw new MissingFieldException("fromName");
        }
        this.fromName = fromName;
        if ((seen & 0x20) == 0) {
            throw new MissingFieldException("hasAtta");
        }
        this.hasAtta = hasAtta;
        if ((seen & 0x40) == 0) {
            throw new MissingFieldException("isMailing");
        }
        this.isMailing = isMailing;
        if ((seen & 0x80) == 0) {
            // Missing subject defaults to a JSON false literal.
            Boolean defaultValue = Boolean.FALSE;
            this.subject = defaultValue == null ? o.b : new m_2(defaultValue, false);
        } else {
            this.subject = subject;
        }
    }

    @Override
    public final int hashCode() {
        // From fromEmail on, each term is added and the sum multiplied by 31. fromEmail and
        // fromName add 0 when null, and each flag adds 1 when true and 0 when false. The subject
        // hash is added last with no further multiply.
        int result = content.hashCode() * 31;
        int withId = c_2.b(this.id, result, 31);
        int withFormatDate = c_2.b(formatDate, withId, 31);
        String fromEmail = this.fromEmail;
        int withFromEmail = (withFormatDate + (fromEmail == null ? 0 : fromEmail.hashCode())) * 31;
        String fromName = this.fromName;
        int withFromName = (withFromEmail + (fromName != null ? fromName.hashCode() : 0)) * 31;
        int hasAtta = this.hasAtta ? 1 : 0;
        int withHasAtta = (withFromName + (hasAtta != 0 ? 1 : hasAtta)) * 31;
        int isMailing = this.isMailing ? 1 : 0;
        int withIsMailing = (withHasAtta + (isMailing == 0 ? isMailing : 1)) * 31;
        return subject.hashCode() + withIsMailing;
    }

    @Override
    public final String toString() {
        String content = this.content;
        String id = this.id;
        String formatDate = this.formatDate;
        String fromEmail = this.fromEmail;
        String fromName = this.fromName;
        boolean hasAtta = this.hasAtta;
        boolean isMailing = this.isMailing;
        JsonPrimitive subject = this.subject;
        StringBuilder builder = new StringBuilder();
        builder.append("MessageData(content=");
        builder.append(content);
        builder.append(", id=");
        builder.append(id);
        builder.append(", formatDate=");
        p_2.c(builder, formatDate, ", fromEmail=", fromEmail, ", fromName=");
        return builder.append(fromName).append(", hasAtta=").append(hasAtta).append(", isMailing=").append(isMailing)
                .append(", subject=").append(subject).append(")").toString();
    }

    @Override
    public final boolean equals(Object other) {
        // The two booleans are compared with !=; every other field goes through i_2.a, and the
        // first failing check returns false.
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageData)) {
            return false;
        }
        MessageData data = (MessageData) other;
        if (!i_2.a(content, data.content)) {
            return false;
        }
        if (!i_2.a(id, data.id)) {
            return false;
        }
        if (!i_2.a(formatDate, data.formatDate)) {
            return false;
        }
        if (!i_2.a(fromEmail, data.fromEmail)) {
            return false;
        }
        if (!i_2.a(fromName, data.fromName)) {
            return false;
        }
        if (hasAtta != data.hasAtta) {
            return false;
        }
        if (isMailing != data.isMailing) {
            return false;
        }
        if (!i_2.a(subject, data.subject)) {
            return false;
        }
        return true;
    }

    public static final class Companion {
        public final b_2<MessageData> serializer() {
            return MessageDataSerializer.INSTANCE;
        }
    }

    public static final class MessageDataSerializer implements v_2 {
        public static final MessageDataSerializer INSTANCE = new MessageDataSerializer();
        public static final t0_2 descriptor;

        static {
            // Only subject is registered with true, matching the constructor, which defaults
            // subject and throws for the other seven when they are absent.
            t0_2 desc = new t0_2("pl.obsalix.poczta.speech.model.MessageData", INSTANCE, 8);
            desc.h("content", false);
            desc.h("id", false);
            desc.h("formatDate", false);
            desc.h("fromEmail", false);
            desc.h("fromName", false);
            desc.h("hasAtta", false);
            desc.h("isMailing", false);
            desc.h("subject", true);
            descriptor = desc;
        }

        @Override
        public final Object b(pc.b_2 decoder) {
            i_2.f(decoder, "decoder");
            t0_2 desc = MessageDataSerializer.descriptor;
            pc.a_2 composite = decoder.o(desc);
            composite.u();
            Object subject = null;
            Object fromName = null;
            Object fromEmail = null;
            String content = null;
            String id = null;
            String formatDate = null;
            int reading = 1;
            int seen = 0;
            boolean hasAtta = false;
            boolean isMailing = false;
            // Reads until composite.b returns -1. The strings at 0 to 2 come from composite.x, and
            // the sender fields at 3 and 4 from composite.g with their previous value passed back.
            // The booleans at 5 and 6 come from composite.z, and subject at 7 through r_2.b. Each
            // case ORs its own bit into seen, so the constructor can tell a field that was never
            // read from one read as false or null.
            while (reading != 0) {
                int index = composite.b(desc);
                switch (index) {
                    case -1:
                        reading = 0;
                        continue;
                    case 0:
                        content = composite.x(desc, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        id = composite.x(desc, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        formatDate = composite.x(desc, 2);
                        seen |= 4;
                        continue;
                    case 3:
                        {
                            x0_2 stringDescriptor = e1_2.a;
                            fromEmail = composite.g(desc, 3, fromEmail);
                            seen |= 8;
                            continue;
                        }
                    case 4:
                        {
                            x0_2 stringDescriptor = e1_2.a;
                            fromName = composite.g(desc, 4, fromName);
                            seen |= 0x10;
                            continue;
                        }
                    case 5:
                        hasAtta = composite.z(desc, 5);
                        seen |= 0x20;
                        continue;
                    case 6:
                        isMailing = composite.z(desc, 6);
                        seen |= 0x40;
                        continue;
                    case 7:
                        subject = composite.d(desc, 7, r_2.b, subject);
                        seen |= 0x80;
                        continue;
                    // Any index outside 0 to 7 aborts decoding.
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            composite.l(desc);
            // fromEmail, fromName and subject were collected as Object and are cast here. hasAtta
            // and isMailing stay false when absent, but the constructor throws before those values
            // are stored.
            return new MessageData(seen, content, id, formatDate, (String) fromEmail, (String) fromName, hasAtta,
                    isMailing, (JsonPrimitive) subject);
        }

        @Override
        public final oc.e_2 a() {
            return descriptor;
        }

        @Override
        public final void c() {}

        @Override
        public final b_2<?>[] d() {
            // Entries follow descriptor index order: plain strings at 0 to 2, t_2.x-wrapped
            // strings at 3 and 4, h_2.b for both booleans at 5 and 6, and r_2.b for subject, the
            // same one the decode loop uses at index 7.
            b_2[] serializers = new b_2[8];
            e1_2 stringSerializer = e1_2.b;
            serializers[0] = stringSerializer;
            serializers[1] = stringSerializer;
            serializers[2] = stringSerializer;
            serializers[3] = t_2.x(stringSerializer);
            serializers[4] = t_2.x(stringSerializer);
            serializers[6] = serializers[5] = h_2.b;
            serializers[7] = r_2.b;
            return serializers;
        }
    }
}
