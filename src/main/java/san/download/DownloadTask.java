/*
 * Tracks one download seeded from a CacheItem, whose key, file type and expiry become the task's
 * url, material type and expireTime. Status, sizes, chunks, start time and file path are filled in
 * afterwards through setters, and status starts as UNKOWN. Status values convert to and from int
 * codes through a lookup table built once when the enum loads.
 */
package san.download;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import san.config.CacheConfig;

public class DownloadTask {
    private String url;
    private MaterialType type;
    private Status status=Status.UNKOWN;
    private CacheItem cacheItem;
    private int priority;
    /**
     * 过期时间，不含时区的绝对毫秒数
     */
    private long expireTime;
    //开始下载的时间戳
    private long startTime;
    private long totalSize;
    private long downloadedBytes;
    //分成多少区块
    protected List<Chunk> chunks =new ArrayList<>();
    //下载的文件路径
    private String filePath ;
    private long minIntervalToReturn;

    //Constructor
    public DownloadTask(){}

    /**
     * cacheItem must be non-null and have a non-null key.
     */
    public DownloadTask(CacheItem cacheItem) {
        // fails fast on a missing key
        cacheItem.getKey().hashCode();
        url = cacheItem.getKey();
        downloadedBytes = 0;
        startTime = System.currentTimeMillis();
        filePath = "";
        // type is null when fileType is empty or matches no MaterialType; canUseVideo then returns
        // false.
        type = MaterialType.fromString(cacheItem.getFileType());
        this.cacheItem = cacheItem;
        // If the item came from CacheItem's five-argument constructor, this expiry is already
        // defaulted when none was given.
        this.expireTime = cacheItem.getExpire();
        downloadedBytes = 0;
        // Starts at 0 whatever the CacheItem's own priority is; only setPriority changes it.
        priority = 0;
    }


    //SetMethod
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    /**
     * Appends to the existing list, so repeated calls add up, duplicates included.
     */
    public void addChunks(List<Chunk> chunks) {
        this.chunks.addAll(chunks);
    }

    public void setType(MaterialType type) {
        this.type = type;
    }
    public void setCacheItem(CacheItem cacheItem) {
        this.cacheItem = cacheItem;
    }
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    public void setMinIntervalToReturn(long minIntervalToReturn) {
        this.minIntervalToReturn = minIntervalToReturn;
    }
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /*-----------------------------------------------------------------------------------
     *                               custom logic
     *-----------------------------------------------------------------------------------*/
    public boolean canUseVideo(){
        // True only when the type is VIDEO and CacheConfig reports video as enabled; a null type
        // gives false.
        if(null!=type&&type==MaterialType.VIDEO&& CacheConfig.isVideoEnabled()){
            return true;
        }
        return false;
    }
    //GetMethod
    public List<Chunk> getChunks() {
        // Returns the task's own list, so changes a caller makes show up in the task.
        return chunks;
    }
    public Status getStatus() {
        return status;
    }
    public MaterialType getType() {
        return type;
    }
    public long getDownloadedBytes() {
        return downloadedBytes;
    }
    public CacheItem getCacheItem() {
        return cacheItem;
    }
    public int getPriority() {
        return priority;
    }
    public String getFilePath() {
        return filePath;
    }
    public long getExpireTime() {
        return expireTime;
    }
    public long getStartTime() {
        return startTime;
    }
    public long getMinIntervalToReturn() {
        return minIntervalToReturn;
    }
    public long getTotalSize() {
        return totalSize;
    }
    public String getUrl() {
        return url;
    }


    //内部枚举定义
    public enum Status{
        UNKOWN(-1),
        WAITING(0),
        PAUSE(1),
        PROCESSING(2),
        ERROR(3),
        COMPLETED(4);

        /**
         * Filled once from each constant's code, so fromInt is a single lookup; a code with no
         * constant, such as 5, returns null.
         */
        private static SparseArray<Status> mValues = new SparseArray<>();
        static {
            for(Status code : Status.values()) {
                mValues.put(code.mValue, code);
            }
        }

        private int mValue;

        Status(int value) {
            this.mValue = value;
        }

        public static Status fromInt(int value) {
            return mValues.get(value);
        }

        public int toInt() {
            return mValue;
        }
    }
}
