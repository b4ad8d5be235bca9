/*
 * Holds a fixed element layout built from a SerialDescriptorBuilder. The builder's names, element
 * descriptors and annotations are copied into arrays when the object is created. Names are looked
 * up through a map built from them, and elements by index. Equality compares structure:
 * serialName, type parameters, count, and each element's serialName and kind. The hash is computed
 * lazily by SerialDescriptorHashCode.
 */
package app.serial

import app.support.compactArray
import app.util.SerialKind

internal class PluginGeneratedDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: SerialDescriptorBuilder
) : SerialDescriptor {
    /**
     * Always false for this descriptor.
     */
    override val isNullable: Boolean get() = false

    private val elementNames: Array<String> = builder.elementNames.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> = compactArray(builder.elementDescriptors)
    private val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()

    init {
        // The optionality flags are converted but not kept.
        builder.elementOptionality.toBooleanArray()
    }

    /**
     * Example: names ["x", "y"] give {x=0, y=1}. If a name appears twice, toMap keeps its last
     * index.
     */
    private val name2Index: Map<String, Int> = elementNames.withIndex().map { it.value to it.index }.toMap()

    private val typeParameterDescriptors: Array<SerialDescriptor> = compactArray(typeParameters)

    private val hashCodeLazy = lazy { SerialDescriptorHashCode.get(this) }

    override fun getElementIndex(name: String): Int {
        // A name missing from the map gives -3.
        return name2Index.getOrElse(name) { -3 }
    }

    /**
     * No bounds check is made, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginGeneratedDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        // Element names and annotations are not compared, only each element's serialName and kind.
        for (index in 0 until elementsCount) {
            if (elementDescriptors[index].serialName != other.getElementDescriptor(index).serialName) return false
            if (elementDescriptors[index].kind != other.getElementDescriptor(index).kind) return false
        }
        return true
    }

    /**
     * Computed on the first call and cached after that. Kotlin's default lazy is synchronized.
     */
    override fun hashCode(): Int = hashCodeLazy.value

    /**
     * Example: "Point(x: Int, y: Int)" for two elements whose descriptors are named Int.
     */
    override fun toString(): String = (0 until elementsCount).joinToString(", ", "$serialName(", ")") {
        elementNames[it] + ": " + elementDescriptors[it].serialName
    }
}
