/*
 * Pools ByteMessage buffers through two blocking queues. poll takes a buffer from pendingQueue,
 * creating one of bufferSize when that queue is empty and fewer than maxCount exist. addCompleted
 * and pollCompleted pass buffers through a second queue, and addPending puts a buffer back where
 * poll can reuse it.
 */
package san.ax;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BoundedMessageQueue {


    protected final int bufferSize;


    protected final int maxCount;


    protected final BlockingQueue<ByteMessage> completedQueue = new LinkedBlockingQueue<ByteMessage>();


    protected final BlockingQueue<ByteMessage> pendingQueue = new LinkedBlockingQueue<ByteMessage>();


    /**
     * Counts buffers made by poll; it is never decreased, which caps creation at maxCount.
     */
    protected int createdCount;

    public BoundedMessageQueue(int bufferSize, int maxCount) {
        this.bufferSize = bufferSize;
        this.maxCount = maxCount;
    }

    public final void addCompleted(ByteMessage message) {
        completedQueue.add(message);
    }

    public final void addPending(ByteMessage message) {
        pendingQueue.add(message);
    }

    public final ByteMessage pollCompleted(int timeout) throws InterruptedException {
        return completedQueue.poll(timeout, TimeUnit.MILLISECONDS);
    }

    public final ByteMessage poll(int timeout) throws InterruptedException {
        // Once maxCount is reached, poll waits up to timeout milliseconds and returns null if no
        // buffer comes back.
        if (pendingQueue.isEmpty() && createdCount < maxCount) {
            pendingQueue.add(ByteMessage.create(bufferSize));
            ++createdCount;
        }
        return pendingQueue.poll(timeout, TimeUnit.MILLISECONDS);
    }
}
