/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package mobi.evraren.garsavex.views.error;

public class ErrorFlowException extends Exception {}
