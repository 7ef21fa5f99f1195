package mobi.evraren.garsavex.util;

/**
 * A Marker with no methods; EmptyCallback implements it.
 */
public interface Callback extends Marker {
}
