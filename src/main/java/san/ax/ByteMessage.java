/*
 * Holds a byte array allocated at its full capacity and a public position, starting at 0, that
 * callers move themselves.
 */
package san.ax;

public final class ByteMessage {


    public final int capacity;


    public final byte[] data;


    public int position;

    public ByteMessage(int capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
        position = 0;
    }

    public static ByteMessage create(int capacity) {
        return new ByteMessage(capacity);
    }

}
