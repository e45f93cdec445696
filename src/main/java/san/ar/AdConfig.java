/*
 * Plain data holder for a list of strings, a timestamp, a message and an integer code, each read
 * and written through getters and setters.
 */
package san.ar;

import java.util.ArrayList;
import java.util.List;

public class AdConfig
{
	/**
	 * Stays 0 until setTimestamp is called.
	 */
	private long             timestamp = 0;

	private String           message;

	private int              code;

	/**
	 * Starts as an empty list, so getItems returns a list until setItems replaces it; setItems
	 * stores the given reference as is, including null.
	 */
	private List<String>     items     = new ArrayList<String>();

	public List<String> getItems()
	{
		return this.items;
	}

	public void describe(String message)
	{
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getCode()
	{
		return this.code;
	}

	public void setDuration(long duration)
	{
	}

	public void setUnit(String unit)
	{
	}

	public void setItems(List<String> items)
	{
		this.items = items;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setCode(int code)
	{
		this.code = code;
	}
}
