/*
 * Receives an OAID lookup result: the identifier, or the failure.
 */
package san.ah;

public interface OaidCallback {

    void onSuccess(String oaid);

    void onError(Exception error);
}
