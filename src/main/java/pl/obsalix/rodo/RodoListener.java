/*
 * Declares no methods; ConsentSettings keeps an instance in its listener field.
 */
package pl.obsalix.rodo;

public interface RodoListener
{
}
