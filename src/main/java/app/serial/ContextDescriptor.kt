/*
 * Wraps a PluginGeneratedDescriptor and ties it to a KClass. Every property and lookup goes to the
 * original, except serialName, which adds the class's simple name in angle brackets.
 */
package app.serial

import app.util.SerialKind
import kotlin.reflect.KClass

internal class ContextDescriptor(
    original: PluginGeneratedDescriptor,
    val kClass: KClass<*>
) : SerialDescriptor {
    val original: SerialDescriptor = original

    /**
     * Example: original "Box" and a class named Item give "Box<Item>". A null simpleName is
     * appended as "null".
     */
    override val serialName: String = original.serialName + '<' + kClass.simpleName + '>'

    override val isNullable: Boolean get() = original.isNullable

    override val kind: SerialKind get() = original.kind

    override val elementsCount: Int get() = original.elementsCount

    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)

    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    /**
     * Two wrappers are equal only when both the original and the class match.
     */
    override fun equals(other: Any?): Boolean = other is ContextDescriptor && original == other.original && other.kClass == kClass
    /**
     * Consistent with equals, since equal originals have the same serialName.
     */
    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()
    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
