/*
 * Describes one piece of a download as an id, a byte offset and a size; only the size can change
 * after construction.
 */
package san.download;

public class Chunk {
    private long id;
    private long offset;//区块获取结点
    private long size;

    public Chunk(long id,long offset,long size){
        this.id=id;
        this.offset=offset;
        this.size=size;
    }

    public long getOffset() {
        return offset;
    }
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public long getId() {
        return id;
    }
}
