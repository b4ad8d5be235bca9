/*
 * Finds Throwable's public addSuppressed(Throwable) method by reflection once, when the companion
 * is initialized, and keeps it in a static field. The field stays null when no such method exists,
 * so callers must check it before invoking.
 */
package app.exception

import java.lang.reflect.Method

// Looks up Throwable.addSuppressed(Throwable) reflectively; null where it is missing.
internal abstract class SuppressedReflection {
    companion object {
        @JvmField
        val addSuppressedMethod: Method?
        
        init {
            // Class.getMethods lists public methods, including inherited ones.
            val throwableMethods = Throwable::class.java.methods
            var addSuppressedMethodOrNull: Method? = null
            for (method in throwableMethods) {
                if (method.name == "addSuppressed") {
                    val params = method.parameterTypes
                    // singleOrNull accepts only a method with exactly one parameter, and only if
                    // that parameter is Throwable, so overloads are skipped.
                    if (params.singleOrNull() == Throwable::class.java) {
                        addSuppressedMethodOrNull = method
                        // The first matching method is kept.
                        break
                    }
                }
            }
            addSuppressedMethod = addSuppressedMethodOrNull
            // Scans for getSuppressed as well; the result is not kept.
            for (method in throwableMethods) {
                if (method.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
