/*
 * Loads android.os.SystemProperties by reflection once, on first use of this class, and keeps null
 * when the class is not found.
 */
package reflection;

public abstract class SystemPropertiesHolder {

    /**
     * Hidden Android class, or null if it could not be loaded.
     */
    public static final Class systemPropertiesClass;

    static {
        Class clazz = null;
        try {
            // This class is loaded reflectively. A null field means it could not be loaded, so
            // callers must check for null.
            clazz = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ignored) {
            // stays null
        }
        systemPropertiesClass = clazz;
    }
}
