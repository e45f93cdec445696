/*
 * Receives an ad load's raw response text, or an error type and message.
 */
package san.adload;

public interface AdLoadCallback {

    void onSuccess(String response);

    void onError(String errorType, String message);

}
