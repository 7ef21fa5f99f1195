/*
 * Concrete Callback that declares nothing of its own and adds no behavior.
 */
package mobi.evraren.garsavex.util;

public class EmptyCallback implements Callback {

}
