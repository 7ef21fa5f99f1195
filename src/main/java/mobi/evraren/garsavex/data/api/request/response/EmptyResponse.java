/*
 * Field-less response type that StatusResponse extends to add a status.
 */
package mobi.evraren.garsavex.data.api.request.response;

public class EmptyResponse {
}
