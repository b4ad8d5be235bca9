/*
 * Models a folder by string id and name, decoded from JSON by kotlinx.serialization. The
 * Serializer reads elements in any order and sets bit 1 for folderId and bit 2 for folderName. It
 * passes the mask to a constructor that throws MissingFieldException for whichever field is
 * absent. The no-argument constructor instead gives folderId "0" and an empty name, and equals and
 * hashCode use both fields.
 */
package pl.obsalix.poczta.speech.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class ListInfoData {
    /**
     * Kept as a string, so an id such as "0" is compared as text, not as a number.
     */
    public final String folderId;
    public final String folderName;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final KSerializer<ListInfoData> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer {
        /**
         * The single shared instance, which Companion.serializer() returns.
         */
        public static final Serializer INSTANCE = new Serializer();
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("pl.obsalix.poczta.speech.model.ListInfoData", INSTANCE, 2);
            // Both elements are required, so the no-argument defaults never apply to decoded data.
            serialDescriptor.addElement("folderId", false);
            serialDescriptor.addElement("folderName", false);
            descriptor = serialDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            // The order matches the descriptor indices: 0 for folderId and 1 for folderName.
            return new KSerializer[] { StringSerializer.INSTANCE, StringSerializer.INSTANCE };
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
            int mask = 0;
            String folderId = null;
            String folderName = null;
            while (decoding) {
                // -1 ends the loop; index 2 or higher cannot be mapped and raises
                // UnknownFieldException.
                int index = composite.decodeElementIndex(serialDescriptor);
                if (index == -1) {
                    decoding = false;
                } else if (index == 0) {
                    folderId = composite.decodeStringElement(serialDescriptor, 0);
                    // A repeated key overwrites the earlier string and sets the same bit again.
                    mask |= 1;
                } else if (index == 1) {
                    folderName = composite.decodeStringElement(serialDescriptor, 1);
                    mask |= 2;
                } else {
                    throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(serialDescriptor);
            // With only folderName present, mask is 2 and the constructor throws for folderId.
            return new ListInfoData(mask, folderId, folderName);
        }
    }

    @Override
    public final int hashCode() {
        // For the default instance, "0" hashes to 48 and "" to 0, so the result is 0 + 48 * 31 =
        // 1488.
        return this.folderName.hashCode() + (this.folderId.hashCode() * 31);
    }

    public ListInfoData() {
        this.folderId = "0";
        this.folderName = "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListInfoData)) {
            return false;
        }
        ListInfoData listInfoData = (ListInfoData) obj;
        return Intrinsics.areEqual(this.folderId, listInfoData.folderId) && Intrinsics.areEqual(this.folderName, listInfoData.folderName);
    }

    @Override
    public final String toString() {
        return "ListInfoData(folderId=" + this.folderId + ", folderName=" + this.folderName + ')';
    }

    // Used by the serializer; each bit of mask marks a field that was read.
    public ListInfoData(int mask, String folderId, String folderName) {
        // folderId is checked first, so a body missing both keys reports folderId.
        if ((mask & 1) == 0) {
            throw new MissingFieldException("folderId");
        }
        this.folderId = folderId;
        if ((mask & 2) == 0) {
            throw new MissingFieldException("folderName");
        }
        this.folderName = folderName;
    }
}
