/*
 * Declares no members; implementing it adds no behaviour.
 */
package mobi.evraren.garsavex.util;

public interface Marker {
}
