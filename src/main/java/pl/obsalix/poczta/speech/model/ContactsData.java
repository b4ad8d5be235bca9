/*
 * Wraps a list of ContactData under the JSON key "items", decoded by kotlinx.serialization. The
 * nested Serializer decodes the list through an ArrayListSerializer of ContactData's serializer,
 * so every element passes ContactData's own required-field checks. It then sets bit 1 in a mask
 * and calls the mask constructor, which throws when the key never appeared. equals and hashCode
 * defer to the list.
 */
package pl.obsalix.poczta.speech.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

@Serializable
public final class ContactsData {
    public final List<ContactData> items;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final KSerializer<ContactsData> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("pl.obsalix.poczta.speech.model.ContactsData", INSTANCE, 1);
            // The element is required, so a body without "items" fails in the mask constructor
            // instead of yielding an empty list.
            serialDescriptor.addElement("items", false);
            descriptor = serialDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            // Must match the serializer used in deserialize, so that both describe each element as
            // ContactData.
            return new KSerializer[]{ new ArrayListSerializer<>(ContactData.Serializer.INSTANCE) };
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
            // Held as Object because decodeSerializableElement returns the list untyped; it is
            // cast once decoding ends.
            Object items = null;
            boolean decoding = true;
            int mask = 0;
            while (decoding) {
                int index = composite.decodeElementIndex(serialDescriptor);
                if (index == -1) {
                    decoding = false;
                } else if (index == 0) {
                    // The value decoded so far is passed back as the previous value; it is
                    // non-null only if "items" was already read in this structure.
                    items = composite.decodeSerializableElement(serialDescriptor, 0, new ArrayListSerializer<>(ContactData.Serializer.INSTANCE), items);
                    mask |= 1;
                } else {
                    throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(serialDescriptor);
            return new ContactsData(mask, (List<ContactData>) items);
        }
    }

    @Override
    public final int hashCode() {
        // An empty list hashes to 1, since List.hashCode starts from 1.
        return this.items.hashCode();
    }

    public ContactsData(List<ContactData> items) {
        // Only the public constructor null-checks items; the mask constructor stores whatever the
        // decoder produced.
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactsData)) {
            return false;
        }
        return Intrinsics.areEqual(this.items, ((ContactsData) obj).items);
    }

    @Override
    public final String toString() {
        return "ContactsData(items=" + this.items + ')';
    }

    // Used by the serializer; each bit of mask marks a field that was read.
    public ContactsData(int mask, List<ContactData> items) {
        // An empty JSON array still sets bit 1 and is accepted; only an absent key throws.
        if ((mask & 1) == 0) {
            throw new MissingFieldException("items");
        }
        this.items = items;
    }
}
