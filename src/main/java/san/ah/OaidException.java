/*
 * Unchecked error reporting a failed OAID lookup, such as an empty value.
 */
package san.ah;

public class OaidException extends RuntimeException {

    public OaidException(String msg) {
        super(msg);
    }
}
