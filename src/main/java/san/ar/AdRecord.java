/*
 * Mutable record of one ad entry: text fields, numeric settings, four string lists and a JSON
 * object string of extras. The constructor stores every argument as given, lists by reference, and
 * builds an AdExtra when extraJson is non-empty. setLoadInfo and setStatus fill more fields after
 * construction and return this, so they chain onto new. The ToJson methods render a list as a JSON
 * array string. putExtra, removeExtra and getExtraValue parse extraJson afresh on each call to
 * edit or read it.
 */
package san.ar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRecord
{
	public String   primaryText;

	public String   secondaryText;

	public String   tertiaryText;

	public String   label;

	public String   tag;

	public String   format;

	public int      adSizeId  = 0;

	public int      minIntervalToStart = 0;

	/**
	 * The boxed Long fields start at 0 but hold whatever the constructor is given, including null.
	 */
	public Long     adSize    = 0L;

	public Long     minIntervalToReturn    = 0L;

	public Long     adInfo  = 0L;

	public Long     localExtrasValue = 0L;

	public Long     adFormat  = 0L;

	public String   idle;

	public String   running;

	public List<String> values    = new ArrayList<String>();

	public List<String> names     = new ArrayList<String>();

	public List<String> tags      = new ArrayList<String>();

	public List<String> ids       = new ArrayList<String>();

	public String   loaderClassName;

	public String   extraJson;

	public String   loadStartTime;

	public String   loadStatusUpdate;

	public String   networkId;

	public String   localExtras;

	public String   adNetworkId;

	public String   loadStatus;

	public String   placementStartEnd;

	public AdExtra loader;

	public AdRecord(String primaryText, String secondaryText, int adSizeId, int minIntervalToStart,
			Long adSize, Long minIntervalToReturn, Long adInfo, Long localExtrasValue,
			List<String> values, List<String> names, List<String> tags,
			List<String> ids, String loaderClassName, String extraJson, Long adFormat)
	{
		// This shorter form sets tertiaryText, label, tag and format to empty strings, not null.
		this(primaryText, secondaryText, "", "", "", "", adSizeId, minIntervalToStart, adSize,
				minIntervalToReturn, adInfo, localExtrasValue, values, names, tags, ids,
				loaderClassName, extraJson, adFormat);
	}

	public AdRecord(String primaryText, String secondaryText, String tertiaryText,
			String label, String tag, String format, int adSizeId,
			int minIntervalToStart, Long adSize, Long minIntervalToReturn, Long adInfo, Long localExtrasValue,
			List<String> values, List<String> names, List<String> tags,
			List<String> ids, String loaderClassName, String extraJson, Long adFormat)
	{
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.tertiaryText = tertiaryText;
		this.label = label;
		this.tag = tag;
		this.format = format;
		this.adSizeId = adSizeId;
		this.minIntervalToStart = minIntervalToStart;
		this.adSize = adSize;
		this.minIntervalToReturn = minIntervalToReturn;
		this.adInfo = adInfo;
		this.localExtrasValue = localExtrasValue;
		this.values = values;
		this.names = names;
		this.tags = tags;
		this.ids = ids;
		this.loaderClassName = loaderClassName;
		this.extraJson = extraJson;
		this.adFormat = adFormat;
		// loader stays null when extraJson is null or empty. It reflects extraJson only as it
		// stood here, because putExtra and removeExtra change the string without rebuilding
		// loader.
		if (!TextUtils.isEmpty(this.extraJson))
			this.loader = new AdExtra(this.extraJson);
	}

	public String namesToJson()
	{
		// Null and empty lists both return "" rather than "[]". For example, names ["a","b"] gives
		// ["a","b"].
		if ((this.names == null) || (this.names.isEmpty()))
			return "";
		JSONArray localJSONArray = new JSONArray();
		for (int i = 0; i < this.names.size(); i++)
			localJSONArray.put((String) this.names.get(i));
		return localJSONArray.toString();
	}

	public String getExtraValue(String paramString)
	{
		if ((TextUtils.isEmpty(paramString)) || (TextUtils.isEmpty(this.extraJson)))
			return null;
		try
		{
			// getString throws when the key is absent. That case, and malformed JSON, both return
			// null, while non-string values come back as their string form.
			JSONObject localJSONObject = new JSONObject(this.extraJson);
			return localJSONObject.getString(paramString);
		} catch (JSONException localJSONException)
		{
		}
		return null;
	}

	/**
	 * Returns this so it can be chained right after the constructor.
	 */
	public AdRecord setLoadInfo(String loadStartTime, String loadStatusUpdate, String networkId,
			String localExtras, String adNetworkId, String loadStatus, String placementStartEnd)
	{
		this.loadStartTime = loadStartTime;
		this.loadStatusUpdate = loadStatusUpdate;
		this.networkId = networkId;
		this.localExtras = localExtras;
		this.adNetworkId = adNetworkId;
		this.loadStatus = loadStatus;
		this.placementStartEnd = placementStartEnd;
		return this;
	}

	public String valuesToJson()
	{
		// Same shape as namesToJson, applied to values.
		if ((this.values == null) || (this.values.isEmpty()))
			return "";
		JSONArray localJSONArray = new JSONArray();
		for (int i = 0; i < this.values.size(); i++)
			localJSONArray.put((String) this.values.get(i));
		return localJSONArray.toString();
	}

	public String tagsToJson()
	{
		// Same shape as namesToJson, applied to tags.
		if ((this.tags == null) || (this.tags.isEmpty()))
			return "";
		JSONArray localJSONArray = new JSONArray();
		for (int i = 0; i < this.tags.size(); i++)
			localJSONArray.put((String) this.tags.get(i));
		return localJSONArray.toString();
	}

	public AdRecord setStatus(String idle, String running)
	{
		this.idle = idle;
		this.running = running;
		return this;
	}

	public void removeExtra(String paramString)
	{
		if (TextUtils.isEmpty(paramString))
			return;
		try
		{
			JSONObject localJSONObject;
			// With no extraJson it starts from an empty object, so removing a key then sets
			// extraJson to {}.
			if (!TextUtils.isEmpty(this.extraJson))
				localJSONObject = new JSONObject(this.extraJson);
			else
				localJSONObject = new JSONObject();
			localJSONObject.remove(paramString);
			// If extraJson does not parse, the exception skips this line and extraJson is left
			// unchanged.
			this.extraJson = localJSONObject.toString();
		} catch (JSONException localJSONException)
		{
		}
	}

	public void putExtra(String paramString1, String paramString2)
	{
		// Both key and value must be non-empty. put replaces an existing value for the same key,
		// so {"a":"1"} with putExtra("a","2") becomes {"a":"2"}.
		if ((TextUtils.isEmpty(paramString2)) || (TextUtils.isEmpty(paramString1)))
			return;
		try
		{
			JSONObject localJSONObject;
			if (!TextUtils.isEmpty(this.extraJson))
				localJSONObject = new JSONObject(this.extraJson);
			else
				localJSONObject = new JSONObject();
			localJSONObject.put(paramString1, paramString2);
			// A parse failure of an existing extraJson leaves it unchanged and drops the new pair.
			this.extraJson = localJSONObject.toString();
		} catch (JSONException localJSONException)
		{
		}
	}
}
