package base.hubble.meapi;

/**
 * Reply whose only content is the top-level status and message, as from logout, delete and the
 * password requests.
 */
public class SimpleJsonResponse extends JsonResponse {
}
