/*
 * Exposes the ResultRegistry held by an implementing class.
 */
package app.activityresult;

public interface RegistryOwner {
    ResultRegistry getRegistry();
}
