/*
 * Provides one shared instance whose toString gives the text kotlin.Unit.
 */
package core;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
