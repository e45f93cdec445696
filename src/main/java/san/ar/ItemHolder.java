/*
 * Data holder for a list of strings, an int code and a long time; items starts empty and time at 0
 * until set.
 */
package san.ar;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder
{
	private List<String>	items	= new ArrayList<String>();

	private int				code;

	private long			time	= 0;

	public void setCode(int code)
	{
		this.code = code;
	}

	public List<String> getItems()
	{
		return items;
	}

	public long getTime()
	{
		return time;
	}

	public int getCode()
	{
		return code;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setItems(List<String> items)
	{
		// Keeps the given reference, not a copy.
		this.items = items;
	}
}
