package san.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import san.ad.AdData;

/**
 * The ads the app holds, loaded and not yet released, by placement id. The ad request names them
 * to the server as "existed_ad".
 */
public class AdStore {

    private static final AdStore instance = new AdStore();

    private final Map<String, List<AdData>> ads = new HashMap<>();

    public static AdStore getInstance() {
        return instance;
    }

    public synchronized List<AdData> getAds(String posId) {
        List<AdData> list = ads.get(posId);
        return list == null ? new ArrayList<AdData>() : new ArrayList<>(list);
    }

    public synchronized void addAd(String posId, AdData adData) {
        List<AdData> list = ads.get(posId);
        if (list == null) {
            ads.put(posId, list = new ArrayList<>());
        }
        list.add(adData);
    }

    public synchronized void removeAd(String posId, AdData adData) {
        List<AdData> list = ads.get(posId);
        if (list != null) {
            list.remove(adData);
        }
    }
}
