/*
 * Models one message row of a list: ids, date text, sender, type, a seen flag and a subject kept
 * as a raw JSON primitive, decoded by kotlinx.serialization. Every element is optional, so the
 * Serializer records each one it reads as a bit in a mask. The mask constructor fills each unread
 * field with a default: empty strings for id, folderId, formatDate and msgType, null for the
 * sender fields, false for seen and the JSON literal false for subject. The no-argument
 * constructor builds the same all-default item, and equals and hashCode cover all eight fields.
 */
package pl.obsalix.poczta.speech.model;

import android.support.v4.media.c_2;

import androidx.appcompat.widget.p_2;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonLiteral;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

import util.SerializerUtils;

@Serializable
public final class ListItemData {
    public final String folderId;
    /**
     * formatDate is kept as text exactly as received; nothing here parses it as a date.
     */
    public final String formatDate;
    public final String fromEmail;
    public final String fromName;
    public final String id;
    public final String msgType;
    public final boolean seen;
    /**
     * Held as a JsonPrimitive rather than a String, so a subject sent as a number, a boolean or a
     * quoted string decodes and keeps its JSON form.
     */
    public final JsonPrimitive subject;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final KSerializer<ListItemData> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Built once in the static block; its element indices drive both childSerializers and
         * deserialize.
         */
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("pl.obsalix.poczta.speech.model.ListItemData", INSTANCE, 8);
            // true marks each element optional, which is why the mask constructor substitutes
            // defaults instead of throwing.
            serialDescriptor.addElement("id", true);
            serialDescriptor.addElement("folderId", true);
            serialDescriptor.addElement("formatDate", true);
            serialDescriptor.addElement("fromEmail", true);
            serialDescriptor.addElement("fromName", true);
            serialDescriptor.addElement("msgType", true);
            serialDescriptor.addElement("seen", true);
            serialDescriptor.addElement("subject", true);
            descriptor = serialDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Entries 3 and 4, fromEmail and fromName, go through SerializerUtils.nullable; this
            // order must stay aligned with the descriptor indices.
            return new KSerializer[] { stringSerializer, stringSerializer, stringSerializer, SerializerUtils.nullable(stringSerializer), SerializerUtils.nullable(stringSerializer), stringSerializer, BooleanSerializer.INSTANCE, JsonPrimitiveSerializer.INSTANCE };
        }

        @Override
        public final void c() {
        }

        @Override
        public final Object deserialize(Decoder decoder) {
            PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            // beginStructure and endStructure bracket the loop, and the mask constructor runs only
            // after endStructure returns.
            CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
            composite.decodeSequentially();
            boolean decoding = true;
            // These locals start as null or false placeholders; the mask, not these values,
            // decides whether the constructor uses them.
            String id = null;
            Object fromEmail = null;
            String folderId = null;
            String formatDate = null;
            Object fromName = null;
            String msgType = null;
            Object subject = null;
            int mask = 0;
            boolean seen = false;
            while (decoding) {
                int index = composite.decodeElementIndex(serialDescriptor);
                // -1 ends the loop; indices 0 to 7 follow the descriptor, and any other index is
                // rejected as unknown.
                switch(index) {
                    case -1:
                        decoding = false;
                        break;
                    case 0:
                        id = composite.decodeStringElement(serialDescriptor, 0);
                        mask |= 1;
                        break;
                    case 1:
                        folderId = composite.decodeStringElement(serialDescriptor, 1);
                        mask |= 2;
                        break;
                    case 2:
                        formatDate = composite.decodeStringElement(serialDescriptor, 2);
                        mask |= 4;
                        break;
                    case 3:
                        {
                            PrimitiveSerialDescriptor stringDescriptor = StringSerializer.a;
                            fromEmail = composite.g(serialDescriptor, 3, fromEmail);
                            // Bits are 1 << index, so fromEmail uses 8 and fromName uses 16; these
                            // must match the tests in the mask constructor.
                            mask |= 8;
                            break;
                        }
                    case 4:
                        {
                            PrimitiveSerialDescriptor stringDescriptor = StringSerializer.a;
                            fromName = composite.g(serialDescriptor, 4, fromName);
                            mask |= 16;
                            break;
                        }
                    case 5:
                        msgType = composite.decodeStringElement(serialDescriptor, 5);
                        mask |= 32;
                        break;
                    case 6:
                        seen = composite.decodeBooleanElement(serialDescriptor, 6);
                        mask |= 64;
                        break;
                    case 7:
                        // subject is null unless the key already appeared in this structure, and
                        // it is passed back as the previous value.
                        subject = composite.decodeSerializableElement(serialDescriptor, 7, JsonPrimitiveSerializer.INSTANCE, subject);
                        mask |= 128;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(serialDescriptor);
            // The casts restore the types lost by holding fromEmail, fromName and subject as
            // Object during the loop.
            return new ListItemData(mask, id, folderId, formatDate, (String) fromEmail, (String) fromName, msgType, seen, (JsonPrimitive) subject);
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = this.id.hashCode() * 31;
        String fromEmail = this.fromEmail;
        int formatDateHash = c_2.b(this.formatDate, c_2.b(this.folderId, hashCode, 31), 31);
        // A null fromEmail adds 0, the same as an empty string since "".hashCode() is 0; equals
        // still tells the two apart.
        int fromEmailHash = (formatDateHash + (fromEmail == null ? 0 : fromEmail.hashCode())) * 31;
        String fromName = this.fromName;
        int msgTypeHash = c_2.b(this.msgType, (fromEmailHash + (fromName == null ? 0 : fromName.hashCode())) * 31, 31);
        // seen adds 1 when true and 0 when false, before the final multiply by 31.
        int seen = this.seen ? 1 : 0;
        // subject is added last, after the other fields' combined hash is multiplied by 31; its
        // value comes from JsonPrimitive's own hashCode.
        return this.subject.hashCode() + ((msgTypeHash + seen) * 31);
    }

    @Override
    public final String toString() {
        String id = this.id;
        String folderId = this.folderId;
        String formatDate = this.formatDate;
        String fromEmail = this.fromEmail;
        String fromName = this.fromName;
        String msgType = this.msgType;
        boolean seen = this.seen;
        JsonPrimitive subject = this.subject;
        StringBuilder sb = new StringBuilder();
        sb.append("ListItemData(id=");
        sb.append(id);
        sb.append(", folderId=");
        sb.append(folderId);
        sb.append(", formatDate=");
        p_2.c(sb, formatDate, ", fromEmail=", fromEmail, ", fromName=");
        p_2.c(sb, fromName, ", msgType=", msgType, ", seen=");
        sb.append(seen);
        sb.append(", subject=");
        sb.append(subject);
        sb.append(')');
        return sb.toString();
    }

    // Used by the serializer; each bit of mask marks a field that was read, the others get their defaults.
    public ListItemData(int mask, String id, String folderId, String formatDate, String fromEmail, String fromName, String msgType, boolean seen, JsonPrimitive subject) {
        // An unread id defaults to an empty string, so an item missing the key compares equal on
        // id to one that sent "".
        if ((mask & 1) == 0) {
            this.id = "";
        } else {
            this.id = id;
        }
        if ((mask & 2) == 0) {
            this.folderId = "";
        } else {
            this.folderId = folderId;
        }
        if ((mask & 4) == 0) {
            this.formatDate = "";
        } else {
            this.formatDate = formatDate;
        }
        // Unlike the other strings, unread sender fields stay null, so callers must allow null for
        // fromEmail and fromName.
        if ((mask & 8) == 0) {
            this.fromEmail = null;
        } else {
            this.fromEmail = fromEmail;
        }
        if ((mask & 16) == 0) {
            this.fromName = null;
        } else {
            this.fromName = fromName;
        }
        if ((mask & 32) == 0) {
            this.msgType = "";
        } else {
            this.msgType = msgType;
        }
        // A missing seen key reads as false and cannot be told apart from an explicit false.
        if ((mask & 64) == 0) {
            this.seen = false;
        } else {
            this.seen = seen;
        }
        // An unread subject becomes a JsonLiteral of false with isString false, which is the
        // unquoted JSON false and not a string.
        if ((mask & 128) == 0) {
            Boolean value = Boolean.FALSE;
            this.subject = value == null ? JsonNull.INSTANCE : new JsonLiteral(value, false);
        } else {
            this.subject = subject;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListItemData)) {
            return false;
        }
        ListItemData listItemData = (ListItemData) obj;
        // seen is compared with ==; the other fields use null-tolerant equality, so two null
        // fromName values match.
        return Intrinsics.areEqual(this.id, listItemData.id) && Intrinsics.areEqual(this.folderId, listItemData.folderId) && Intrinsics.areEqual(this.formatDate, listItemData.formatDate) && Intrinsics.areEqual(this.fromEmail, listItemData.fromEmail) && Intrinsics.areEqual(this.fromName, listItemData.fromName) && Intrinsics.areEqual(this.msgType, listItemData.msgType) && this.seen == listItemData.seen && Intrinsics.areEqual(this.subject, listItemData.subject);
    }

    /**
     * Produces the same values as the mask constructor with mask 0, so new ListItemData() equals
     * an item decoded from an empty JSON object.
     */
    public ListItemData() {
        Boolean value = Boolean.FALSE;
        JsonPrimitive subject;
        if (value == null) {
            subject = JsonNull.INSTANCE;
        } else {
            subject = new JsonLiteral(value, false);
        }
        Intrinsics.checkNotNullParameter(subject, "subject");
        this.id = "";
        this.folderId = "";
        this.formatDate = "";
        this.fromEmail = null;
        this.fromName = null;
        this.msgType = "";
        this.seen = false;
        this.subject = subject;
    }
}
