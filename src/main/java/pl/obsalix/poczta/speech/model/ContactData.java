/*
 * Models a contact as an immutable value with a name, an email and a float score, decoded by
 * kotlinx.serialization. The nested Serializer reads fields in any order and records each one in a
 * bit mask. It passes that mask to the four-argument constructor, which rejects any missing field.
 * The two-argument constructor sets score to 0, and equals and hashCode compare all three fields.
 */
package pl.obsalix.poczta.speech.model;

import android.support.v4.media.c_2;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class ContactData {
    public final String name;
    public final String email;
    public final float score;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final KSerializer<ContactData> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Built once in the static block; the element order fixes the indices 0 name, 1 email and
         * 2 score, which childSerializers and deserialize both rely on.
         */
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("pl.obsalix.poczta.speech.model.ContactData", INSTANCE, 3);
            // false marks the element as required, which matches the MissingFieldException checks
            // in the mask constructor.
            serialDescriptor.addElement("name", false);
            serialDescriptor.addElement("email", false);
            serialDescriptor.addElement("score", false);
            descriptor = serialDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            return new KSerializer[] { StringSerializer.INSTANCE, StringSerializer.INSTANCE, FloatSerializer.INSTANCE };
        }

        @Override
        public final void c() {
        }

        @Override
        public final Object deserialize(Decoder decoder) {
            PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
            composite.decodeSequentially();
            boolean decoding = true;
            // score starts at 0 only as a placeholder; if bit 4 is never set, the constructor
            // throws before the value is used.
            float score = 0.0f;
            int mask = 0;
            String name = null;
            String email = null;
            while (decoding) {
                int index = composite.decodeElementIndex(serialDescriptor);
                // decodeElementIndex returns -1 when the structure ends; any index above 2 is
                // rejected as unknown.
                if (index == -1) {
                    decoding = false;
                } else if (index == 0) {
                    name = composite.decodeStringElement(serialDescriptor, 0);
                    // Bits are 1 << index. Reading only name and score gives mask 1 | 4 = 5, which
                    // then fails on email.
                    mask |= 1;
                } else if (index == 1) {
                    email = composite.decodeStringElement(serialDescriptor, 1);
                    mask |= 2;
                } else if (index == 2) {
                    score = composite.decodeFloatElement(serialDescriptor, 2);
                    mask |= 4;
                } else {
                    throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(serialDescriptor);
            return new ContactData(mask, name, email, score);
        }
    }

    @Override
    public final int hashCode() {
        // Uses the score's raw float bits, which stays consistent with equals: boxed Float
        // comparison treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Float.floatToIntBits(this.score) + ((c_2.b(this.email, this.name.hashCode() * 31, 31)));
    }

    public ContactData(String name, String email) {
        this.name = name;
        this.email = email;
        this.score = 0.0f;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactData)) {
            return false;
        }
        ContactData contactData = (ContactData) obj;
        return Intrinsics.areEqual(this.name, contactData.name) && Intrinsics.areEqual(this.email, contactData.email) && Intrinsics.areEqual((Object) Float.valueOf(this.score), (Object) Float.valueOf(contactData.score));
    }

    @Override
    public final String toString() {
        return "ContactData(name=" + this.name + ", email=" + this.email + ", score=" + this.score + ')';
    }

    // Used by the serializer; each bit of mask marks a field that was read.
    public ContactData(int mask, String name, String email, float score) {
        // Checks run in field order, so when several fields are missing, name is reported first,
        // then email, then score.
        if ((mask & 1) == 0) {
            throw new MissingFieldException("name");
        }
        this.name = name;
        if ((mask & 2) == 0) {
            throw new MissingFieldException("email");
        }
        this.email = email;
        if ((mask & 4) == 0) {
            throw new MissingFieldException("score");
        }
        this.score = score;
    }
}
