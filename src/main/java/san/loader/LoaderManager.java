/*
 * Keeps the ad sources of one placement load and decides their order. The JSON constructor builds
 * an AdInfo per network entry and puts it in either the sorted ready list or the pending list;
 * pending holds header-bidding items and anchor items that must wait. fillHeaderBidding,
 * moveToReady and mergePending later move pending items into the ready list, and findNextItems
 * picks what to load next from it. setLoadTiming and setState fire the placement start and end
 * hooks on every item, each at most once. Each list is locked on itself, and moveToReady nests the
 * readyItems lock outside the pendingItems lock.
 */
package san.loader;

import android.text.TextUtils;

import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.core.AdLoadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import san.aa.BidConfig;
import san.config.AnchorConfig;
import san.log.Logger;

public class LoaderManager {

    /**
     * Orders by bid alone, using the anchor tie rules of compareByBid.
     */
    private static final Comparator<AdInfo> BID_COMPARATOR = new Comparator<AdInfo>() {
        @Override
        public int compare(AdInfo lhs, AdInfo rhs) {
            return compareByBid(lhs, rhs);
        }
    };

    /**
     * Lower non-negative level sorts first, so levels 2 and 0 give a positive result and level 0
     * leads; equal levels, or any level below zero, fall back to bid order.
     */
    private static final Comparator<AdInfo> LEVEL_COMPARATOR = new Comparator<AdInfo>() {
        @Override
        public int compare(AdInfo lhs, AdInfo rhs) {
            if (lhs.getLevel() >= 0 && rhs.getLevel() >= 0 && lhs.getLevel() != rhs.getLevel()) {
                return lhs.getLevel() - rhs.getLevel();
            }
            return compareByBid(lhs, rhs);
        }
    };

    // Sorts by bid descending; when exactly one of the two is an anchor item, ties and zero anchor bids are
    // resolved by anchor status.
    private static int compareByBid(AdInfo lhs, AdInfo rhs) {
        final boolean anyAnchor = lhs.isAnchorItem() || rhs.isAnchorItem();
        boolean isAnchor = lhs.isAnchorItem() && rhs.isAnchorItem();
        final boolean success = lhs.hasSucceed() || rhs.hasSucceed();
        final boolean zeroBid = (lhs.isAnchorItem() && lhs.getBid() == 0) || (rhs.isAnchorItem() && rhs.getBid() == 0);
        if (anyAnchor && !isAnchor) {
            if (success) {
                if (lhs.getBid() == rhs.getBid()) {
                    // A succeeded item on either side with equal bids puts the anchor first: an
                    // anchor lhs gives 0 - 1 = -1.
                    return (lhs.isAnchorItem() ? 0 : 1) - (rhs.isAnchorItem() ? 0 : 1);
                }
            } else if (zeroBid) {
                // Nothing has succeeded yet and an anchor bid is 0, so the anchor goes last: an
                // anchor lhs gives 1 - 0 = 1.
                return (rhs.isAnchorItem() ? 0 : 1) - (lhs.isAnchorItem() ? 0 : 1);
            }
        }
        long bid = rhs.getBid() - lhs.getBid();
        // The difference is reduced to its sign instead of being cast to int, so large bids cannot
        // overflow; lhs 50 against rhs 80 gives 30, then 1, putting rhs first.
        return bid != 0 ? bid > 0 ? 1 : -1 : 0;
    }


    /**
     * Sorted and indexed by updateLevels, and also the monitor for every access to this list.
     */
    private final List<AdInfo> readyItems = new ArrayList<>();

    /**
     * Items that are not yet eligible to load; this list is also its own monitor.
     */
    private final List<AdInfo> pendingItems = new ArrayList<>();
    private final String uuid;
    private final String posId;
    protected AdInfo anchorItem;
    private boolean released;
    /**
     * Starts at -1; values 2 and 3 count as done in isLoadDone and trigger endPlacement in
     * setState.
     */
    protected int state = -1;
    protected AdLoadStrategy.AdLoadTiming loadTiming = AdLoadStrategy.AdLoadTiming.DEFAULT;
    protected AdLoadStrategy.AdLoadMode loadMode = AdLoadStrategy.AdLoadMode.SERIAL_SOFT;
    private Map<String, String> extras;
    private AdSize adSize;
    private long startTime;
    private AdFormat format;
    /**
     * These four timings come from LoadTimeConfig when it has format config, otherwise from the
     * placement JSON.
     */
    private long waitTime = 0;
    private long delayTime = 0;
    private long anchorTimeOut = 0;
    private long anchorWaitTime = 0;
    private boolean levelMode;
    /**
     * Stays true unless, in bid mode, some parsed item has a positive bid.
     */
    private boolean coldStart = true;
    private long placementStartTime;
    private long endTime;
    private String requestId;
    private String subTabName;

    /**
     * Builds no items and keeps every timing at 0 and bid mode; items arrive through addItem.
     */
    public LoaderManager(String posId, AdFormat format) {
        this.posId = posId;
        this.format = format;
        this.uuid = UUID.randomUUID().toString();
    }

    public LoaderManager(AdFormat format, JSONObject json) {
        uuid = UUID.randomUUID().toString();
        posId = json.optString("pos_id");
        this.format = format;
        // Global per-format timings take precedence over the placement's own JSON values.
        if (LoadTimeConfig.hasFormatConfig()) {
            delayTime = LoadTimeConfig.getDelayTime(format);
            waitTime = LoadTimeConfig.getWaitTime(format);
            anchorTimeOut = LoadTimeConfig.getAnchorTimeOut(format);
            anchorWaitTime = LoadTimeConfig.getAnchorWaitTime(format);
        } else {
            delayTime = json.optLong("delay_time", 1000L);
            waitTime = json.optLong("wait_time", 0L);
            anchorTimeOut = json.optLong("anchor_time_out", 3000L);
            anchorWaitTime = json.optLong("anchor_wait_time", 1000L);
        }
        subTabName = json.optString("sub_tab_name", "1000");

        final String mode = json.optString("load_mode", "ecpm");
        // "level" in any case, or exactly "2", selects level ordering; the default "ecpm" selects
        // bid ordering.
        levelMode = mode.equalsIgnoreCase("level") || mode.equals("2");
        // Without network_config both lists stay empty and isActive returns false.
        if (json.has("network_config")) {
            parseConfig(format, json);
        }
    }

    /**
     * Sorts the ready list, then turns levels into consecutive ranks that start at the first
     * item's level and writes each item's position as its index. Levels 3,3,5,7 become 3,3,4,5.
     * Items whose level is below zero keep it but still get an index.
     */
    private void updateLevels() {
        synchronized (readyItems) {
            // Returning on an empty list keeps the get(0) below from throwing.
            if (readyItems.size() < 1) {
                return;
            }
            Collections.sort(readyItems, levelMode ? LEVEL_COMPARATOR : BID_COMPARATOR);
            int levelCursor = 0;
            int cacheLevel = levelMode ? readyItems.get(0).getLevel() : -1;
            if (levelMode) {
                levelCursor = readyItems.get(0).getLevel();
            }
            for (int i = 0; i < readyItems.size(); i++) {
                final AdInfo item = readyItems.get(i);
                if (levelMode && item.getLevel() > -1) {
                    if (item.getLevel() > cacheLevel) {
                        cacheLevel = item.getLevel();
                        levelCursor++;
                    }
                    item.setLevel(levelCursor);
                }
                item.setIndex(i);
            }
        }
    }

    /**
     * Runs only once because placementStartTime stays set; every item in both lists gets the same
     * new requestId.
     */
    private void startPlacement() {
        if (placementStartTime > 0) {
            return;
        }
        requestId = UUID.randomUUID().toString();
        placementStartTime = System.currentTimeMillis();
        synchronized (pendingItems) {
            for (AdInfo item : pendingItems) {
                item.onPlacementStartLoad(requestId);
            }
        }
        synchronized (readyItems) {
            for (AdInfo item : readyItems) {
                item.onPlacementStartLoad(requestId);
            }
        }
    }

    /**
     * endTime is written only after all items are notified, and that value blocks later calls.
     */
    private void endPlacement() {
        if (endTime > 0) {
            return;
        }
        synchronized (pendingItems) {
            for (AdInfo item : pendingItems) {
                item.onPlacementStartEnd(loadTiming.getName(), loadMode.getName());
            }
        }
        synchronized (readyItems) {
            for (AdInfo item : readyItems) {
                item.onPlacementStartEnd(loadTiming.getName(), loadMode.getName());
            }
        }
        endTime = System.currentTimeMillis();
    }

    /**
     * A failure in the first loop stops before any item reaches either list.
     */
    private void parseConfig(AdFormat format, JSONObject config) {
        try {
            JSONArray networks = config.getJSONArray("network_config");
            final List<AdInfo> configs = new ArrayList<>();
            // 处理config
            for (int i = 0; i < networks.length(); i++) {
                JSONObject json = networks.getJSONObject(i);
                // Placement-level timing and mode are written into each network entry before its
                // AdInfo is built from it.
                json.put("delay_time", delayTime);
                json.put("wait_time", waitTime);
                json.put("support_level", levelMode);
                json.put("anchor_wait_time", anchorWaitTime);
                final AdInfo item = new AdInfo(posId, uuid, json);
                if (!levelMode && item.getBid() > 0) {
                    coldStart = false;
                }
                item.setAdFormat(format);
                if (item.isAnchorItem()) {
                    // If several entries are anchors, the last one parsed is kept.
                    anchorItem = item;
                }
                configs.add(item);
            }
            // Level mode never clears coldStart, so level-mode configs are shuffled here too; a
            // cold start also switches ordering to level mode.
            if (coldStart) {
                levelMode = true;
                Collections.shuffle(configs, new Random());
            }
            for (int i = 0; i < configs.size(); i++) {
                final AdInfo item = configs.get(i);
                if (coldStart) {
                    item.setColdStart(true);
                    // An item with no level takes its shuffled position, so the third item gets
                    // level 2.
                    if (item.getLevel() < 0) {
                        item.setLevel(i);
                    }
                }
                // With only one network entry nothing is held back, even a header-bidding item.
                final boolean pending = networks.length() > 1 && isPending(item);
                (pending ? pendingItems : readyItems).add(item);
            }
            updateLevels();
        } catch (Exception e) {
            // keep quiet
        }
    }

    /**
     * Header-bidding items always wait for bids; anchors wait only while AnchorConfig reports
     * anchor pending.
     */
    private boolean isPending(AdInfo item) {
        if (item.isHeaderBidding()) {
            return true;
        }
        if (item.isAnchorItem() && AnchorConfig.isAnchorPending()) {
            return true;
        }
        return false;
    }

    /**
     * On a match, an idle item first takes the placement start as its load start, then gets status
     * 2.
     */
    private boolean matchSpotId(AdInfo item, String spotId) {
        if (TextUtils.equals(spotId, item.getSpotId())) {
            if (item.isIdle()) {
                item.setLoadStartTime(placementStartTime);
            }
            item.updateLoadStatus(2, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures from the later of markStart and placement start; LoadItemFilter chooses the items
     * under the ready lock.
     */
    public List<AdInfo> findNextItems(boolean anchor) {
        List<AdInfo> result;
        long time = Math.max(startTime, placementStartTime);
        synchronized (readyItems) {
            result = san.u.LoadItemFilter.filter(readyItems, loadMode, time, anchor);
        }
        if (Logger.isDebugEnabled()) {
            StringBuilder message = new StringBuilder();
            message.append(posId).append("#").append(uuid).append("#findNextItems").append("@").append(loadMode)
                    .append(" on ").append(System.currentTimeMillis() - time).append("\n");
            for (AdInfo item : result) {
                message.append("    ").append(item).append("\n");
            }
            Logger.debug("LoaderManager.PS", message.toString());
        }
        return result;
    }

    /**
     * Moves every pending item whatever its bid outcome; non-anchor header-bidding items without a
     * bid success get status 5 first. The ready list is re-sorted while both locks are held.
     */
    public void moveToReady() {
        synchronized (readyItems) {
            synchronized (pendingItems) {
                final Iterator<AdInfo> iterator = pendingItems.iterator();
                while (iterator.hasNext()) {
                    final AdInfo item = iterator.next();
                    if (!item.isAnchorItem() && item.isHeaderBidding() && !item.hasHBSucceed()) {
                        item.updateLoadStatus(5);
                    }
                    readyItems.add(item);
                    iterator.remove();
                }
            }
            updateLevels();
        }
    }

    /**
     * Merging first lets an item that is still pending be found. The first item with a matching
     * spotId goes to position 0 without re-sorting; if none matches, the order is unchanged.
     */
    public void moveToFront(String spotId) {
        mergePending();
        AdInfo item = null;
        synchronized (readyItems) {
            final Iterator<AdInfo> iterator = readyItems.iterator();
            while (iterator.hasNext()) {
                final AdInfo curItem = iterator.next();
                if (matchSpotId(curItem, spotId)) {
                    item = curItem;
                    iterator.remove();
                    break;
                }
            }
            if (item != null) {
                readyItems.add(0, item);
            }
        }
    }

    public void fillHeaderBidding(List<BidConfig> result) {
        if (result == null || result.size() == 0 || pendingItems.size() == 0) {
            return;
        }
        List<AdInfo> items = new ArrayList<>();
        synchronized (pendingItems) {
            final Iterator<AdInfo> iterator = pendingItems.iterator();
            // Matching works on a copy, so each bid result is used at most once: two items sharing
            // a placement id need two results to both leave pending.
            final List<BidConfig> tmp = new ArrayList<>(result);
            // Each header-bidding item scans the remaining results from the start; one without a match
            // stays pending, every other pending item moves to the ready list.
            while (iterator.hasNext()) {
                final AdInfo item = iterator.next();
                if (item.isHeaderBidding()) {
                    boolean matched = false;
                    final Iterator<BidConfig> iteratorCode = tmp.iterator();
                    while (iteratorCode.hasNext()) {
                        final BidConfig code = iteratorCode.next();
                        if (TextUtils.equals(code.getPlacementId(), item.getPlacementId())) {
                            item.setHBResultData(code);
                            iteratorCode.remove();
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        continue;
                    }
                }
                items.add(item);
                iterator.remove();
            }
        }
        // Re-sorts only when at least one item moved.
        if (items.size() > 0) {
            synchronized (readyItems) {
                readyItems.addAll(items);
                updateLevels();
            }
        }
    }

    /**
     * Only sets the flag, which isLoadDone and hasUnfinishedItems both honour.
     */
    public void release() {
        released = true;
    }

    public boolean isEmpty() {
        return readyItems.isEmpty() && pendingItems.isEmpty();
    }

    public AdFormat getFormat() {
        return format;
    }

    public boolean isLoadDone() {
        return released || state == 2 || state == 3;
    }

    public String getFormatKey() {
        // The size's string form is appended only when a size was set.
        return format.getName() + (adSize == null ? "" : adSize);
    }

    public long getTimeout() {
        // Allows 120000 per item across both lists, so 3 items give 360000.
        return 120 * 1000 * (pendingItems.size() + readyItems.size());
    }

    /**
     * Appends without re-sorting or indexing.
     */
    public void addItem(AdInfo item) {
        if (item != null) {
            synchronized (readyItems) {
                readyItems.add(item);
            }
        }
    }

    /**
     * Ready items keep their current index; pending items are renumbered after them, so with 4
     * ready items pending ones get 4, 5 and so on.
     */
    public String getStatsJson() {
        final JSONArray array = new JSONArray();
        try {
            synchronized (readyItems) {
                for (AdInfo adInfo : readyItems) {
                    array.put(adInfo.getStatsInfo());
                }
            }
            int counter = readyItems.size();
            synchronized (pendingItems) {
                for (AdInfo item : pendingItems) {
                    item.setIndex(counter);
                    array.put(item.getStatsInfo());
                    counter++;
                }
            }
        } catch (Exception e) {
            // keep quiet
        }
        return array.toString();
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The placement starts when the timing changes to START_LOAD or a later value; a repeat start
     * does nothing because of the guard in startPlacement.
     */
    public void setLoadTiming(AdLoadStrategy.AdLoadTiming loadTiming) {
        if (this.loadTiming != loadTiming) {
            if (loadTiming.getIntValue() >= AdLoadStrategy.AdLoadTiming.START_LOAD.getIntValue()) {
                startPlacement();
            }
        }
        this.loadTiming = loadTiming;
    }

    public long getAnchorTimeOut() {
        return anchorTimeOut;
    }

    public AdLoadStrategy.AdItemSortMode getSortMode() {
        return levelMode ? AdLoadStrategy.AdItemSortMode.LEVEL : AdLoadStrategy.AdItemSortMode.ECPM;
    }

    public AdLoadStrategy.AdLoadMode getLoadMode() {
        return loadMode;
    }

    /**
     * Returns a copy taken under the lock so callers can iterate while items move.
     */
    public List<AdInfo> getPendingItems() {
        synchronized (pendingItems) {
            return new ArrayList<>(pendingItems);
        }
    }

    public String getPosId() {
        return posId;
    }

    public boolean hasUnfinishedItems() {
        if (released) {
            return false;
        }
        // Unfinished means some item in either list has started and not finished.
        return !isPendingDone() || !isReadyDone();
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public AdInfo getAnchorItem() {
        return anchorItem;
    }

    public boolean isActive() {
        // Needs a non-empty posId and at least one item in either list.
        return !TextUtils.isEmpty(posId) && readyItems.size() + pendingItems.size() > 0;
    }

    public void markStart() {
        // Only the first call records the time.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public String getSubTabName() {
        return subTabName;
    }

    public boolean isWaitingAnchor() {
        // True only while an anchor exists, markStart has run, under anchorTimeOut has passed and
        // the anchor is unfinished; with a 3000 timeout, 1200 elapsed still waits.
        return anchorItem != null && startTime > 0 && System.currentTimeMillis() - startTime < anchorTimeOut && !anchorItem.hasFinished();
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public List<AdInfo> getReadyItems() {
        synchronized (readyItems) {
            return new ArrayList<>(readyItems);
        }
    }

    /**
     * Running items in both lists get status 4, and pending items are appended unsorted. The two
     * locks are taken one after the other, not nested.
     */
    public void mergePending() {
        final List<AdInfo> tmp;
        synchronized (pendingItems) {
            for (AdInfo item : pendingItems) {
                if (item.isRunning()) {
                    item.updateLoadStatus(4);
                }
            }
            tmp = new ArrayList<>(pendingItems);
            pendingItems.clear();
        }
        synchronized (readyItems) {
            if (!tmp.isEmpty()) {
                readyItems.addAll(tmp);
            }
            for (AdInfo item : readyItems) {
                if (item.isRunning()) {
                    item.updateLoadStatus(4);
                }
            }
        }
    }

    public void setFormat(AdFormat format) {
        this.format = format;
    }

    public long getStartTime() {
        return startTime;
    }

    public AdLoadStrategy.AdLoadTiming getLoadTiming() {
        return loadTiming;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setState(int state) {
        // Ends the placement when the state changes to 2, or on any call with 3; endPlacement's
        // own guard stops a second run.
        if ((this.state != state && state == 2) || state == 3) {
            endPlacement();
        }
        this.state = state;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public long getPlacementStartTime() {
        return placementStartTime;
    }

    /**
     * Idle items count as done, so a list of idle items is done; null entries are skipped.
     */
    public boolean isPendingDone() {
        synchronized (pendingItems) {
            for (AdInfo item : pendingItems) {
                if (item != null && !item.isIdle() && !item.hasFinished()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Uses the same rule as isPendingDone: only an item that has started and not finished keeps
     * this false.
     */
    public boolean isReadyDone() {
        synchronized (readyItems) {
            for (AdInfo item : readyItems) {
                if (item != null && !item.isIdle() && !item.hasFinished()) {
                    return false;
                }
            }
            return true;
        }
    }
}
