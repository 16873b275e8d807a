package com.taltetor.ems_grocery_shopping.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that handles JSON data in terms of getting and composing.  The root is either a JSONObject or a JSONArray.
 */
public class JSON implements Parcelable
{
	/**
	 * Either a JSONObject or a JSONArray, or null when string parsing fails; every accessor checks
	 * the type first and falls back to a default.
	 */
	private Object root;

	/**
	 * Default constructor.
	 */
	public JSON()
	{
		root = new JSONObject();
	}

	/**
	 * Alternate constructor from an existing JSONObject or JSONArray.
	 */
	public JSON(JSONObject root)
	{
		this.root = root;
	}

	public JSON(JSONArray root)
	{
		this.root = root;
	}

	/**
	 * Constructs the JSON object from a string.  The root stays unset if the string is empty or can't be parsed.
	 * @param jsonText
	 */
	public JSON(String jsonText)
	{
		try
		{
			if(StringUtility.isValidString(jsonText))
			{
				// Only a leading '[' selects an array, so text with leading whitespace before '['
				// goes to the object parser and leaves root null.
				if(jsonText.charAt(0) == '[')
					root = new JSONArray(jsonText);
				else
					root = new JSONObject(jsonText);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public boolean put(String key, String val)
	{
		try
		{
			if(root instanceof JSONObject)
				((JSONObject)root).put(key, val);
			else if(root instanceof JSONArray)
			{
				// On an array root each put appends a new one-key object rather than filling an
				// existing one; put("a","1") on [] gives [{"a":"1"}].
				JSONArray jsonArr = (JSONArray)root;
				JSONObject temp = new JSONObject();
				temp.put(key, val);
				jsonArr.put(temp);
			}

			return true;
		}
		catch(JSONException e)
		{
			return false;
		}
	}

	public boolean put(String key, long val)
	{
		try
		{
			if(root instanceof JSONObject)
				((JSONObject)root).put(key, val);
			else if(root instanceof JSONArray)
			{
				JSONArray jsonArr = (JSONArray)root;
				JSONObject temp = new JSONObject();
				temp.put(key, val);
				jsonArr.put(temp);
			}

			return true;
		}
		catch(JSONException e)
		{
			return false;
		}
	}

	public boolean put(String key, int val)
	{
		try
		{
			if(root instanceof JSONObject)
				((JSONObject)root).put(key, val);
			else if(root instanceof JSONArray)
			{
				JSONArray jsonArr = (JSONArray)root;
				JSONObject temp = new JSONObject();
				temp.put(key, val);
				jsonArr.put(temp);
			}

			return true;
		}
		catch(JSONException e)
		{
			return false;
		}
	}

	public boolean put(String key, JSON val)
	{
		try
		{
			if(root instanceof JSONObject)
				((JSONObject)root).put(key, (val != null) ? val.root : null);
			else if(root instanceof JSONArray)
			{
				JSONArray jsonArr = (JSONArray)root;
				JSONObject temp = new JSONObject();
				temp.put(key, (val != null) ? val.root : null);
				jsonArr.put(temp);
			}

			return true;
		}
		catch(JSONException e)
		{
			return false;
		}
	}

	public boolean put(String key, boolean val)
	{
		try
		{
			if(root instanceof JSONObject)
				((JSONObject)root).put(key, val);
			else if(root instanceof JSONArray)
			{
				JSONArray jsonArr = (JSONArray)root;
				JSONObject temp = new JSONObject();
				temp.put(key, val);
				jsonArr.put(temp);
			}

			return true;
		}
		catch(JSONException e)
		{
			return false;
		}
	}

	/**
	 * Puts a JSON object inside the array.  If the root is not an array then it will NOT work.
	 * @param val
	 * @return True if the object was added
	 */
	public boolean put(JSON val)
	{
		// Only an object can be appended, and only to an array root; every other pairing is a
		// no-op that returns false.
		if((root instanceof JSONArray) && (val.root instanceof JSONObject))
		{
			JSONArray arr = (JSONArray)root;
			arr.put((JSONObject)val.root);
			return true;
		}

		return false;
	}

	public static JSON jsonifyString(String key, String val)
	{
		String jsonStr;
		// The value is inserted unquoted, so it must already be JSON text: key "array", val
		// "[1,2]" gives {"array":[1,2]}.
		jsonStr = "{\"" + key + "\":" + val + "}";
		return new JSON(jsonStr);
	}

	public static JSON loadJSON(InputStream inputStream)
	{
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();

		try
		{
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;

			// readLine drops line breaks and the lines are joined with nothing between them; on an
			// IOException whatever was read so far is still parsed.
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return new JSON(builder.toString());
	}

	public static JSON parse(String jsonStr)
	{
		if(StringUtility.isValidString(jsonStr))
		{
			JSONObject obj = null;
			try
			{
				obj = new JSONObject(jsonStr);
				return new JSON(obj);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static JSON parseRaw(String jsonStr)
	{
		if(StringUtility.isValidString(jsonStr))
		{
			// The escape characters are stripped first and then one pair of surrounding quotes, so
			// a JSON document sent as a quoted string parses as an object.
			jsonStr = StringUtility.removeEscapeCharacters(jsonStr);
			if(jsonStr.charAt(0) == '\"' && jsonStr.charAt(jsonStr.length() - 1) == '\"')
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		else
			return null;

		// parse only builds objects, so array text yields null here.
		return JSON.parse(jsonStr);
	}

	/**
	 * Adds all the children from a json string into this JSON object.
	 * @param jsonChildren
	 */
	public void addChildrenFromString(String jsonChildren)
	{
		JSON temp = new JSON(jsonChildren);
		Iterator<String> keys = temp.keys();
		if(root instanceof JSONObject && keys != null)
		{
			while(keys.hasNext())
			{
				String currKey = keys.next();
				// Every value is copied as a string, so nested objects and arrays become their
				// text form.
				put(currKey, temp.getString(currKey));
			}
		}
	}

	/**
	 * Creates a new array matching the key.
	 * @param key The key to store the array under
	 * @return The new array, or null if the root is not an object
	 */
	public JSON createArray(String key)
	{
		try
		{
			// The returned wrapper holds the same array stored under the key, so appending through
			// it changes this tree.
			JSONArray node = new JSONArray();

			if(root instanceof JSONObject)
				((JSONObject)root).put(key, node);
			else
				return null;

			return new JSON(node);
		}
		catch(JSONException e)
		{
			return null;
		}
	}

	/**
	 * Creates a new node matching the key.
	 * @param nodeName The key to store the node under
	 * @return The new node, or null if it couldn't be created
	 */
	public JSON createNode(String nodeName)
	{
		if(!(root instanceof JSONObject))
			return null;

		JSONObject jsonObj = (JSONObject)root;
		JSONObject node = new JSONObject();
		JSON resultantNode = null;

		try
		{
			jsonObj.put(nodeName, node);
			// The lookup returns a wrapper over the stored node, so writes through it land in this
			// tree.
			resultantNode = getNode(nodeName);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return resultantNode;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Composes a set of attributes into the current JSON object
	 * @param attributes
	 */
	public void encodeAttributes(HashMap<String, String> attributes)
	{
		if(attributes != null)
		{
			Iterator<String> iter = attributes.keySet().iterator();
			while(iter.hasNext())
			{
				String thisKey = iter.next();
				String thisVal = attributes.get(thisKey);
				put(thisKey, thisVal);
			}
		}
	}

	/**
	 * Convenience method that puts all attributes of one JSON object into a hashmap of Strings
	 * @param node
	 * @return The attributes by key
	 */
	public HashMap<String, String> extractAttributes(JSON node)
	{
		// Reads the passed node, not this one; a null or array node gives an empty map.
		HashMap<String, String> attributes = new HashMap<String, String>();

		try
		{
			if(node != null)
			{
				if(node.root instanceof JSONObject)
				{
					JSONObject jsonNode = (JSONObject)node.root;
					Iterator<String> keys = jsonNode.keys();
					while(keys.hasNext())
					{
						String k = keys.next();
						attributes.put(k, jsonNode.getString(k));
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return attributes;
	}

	/**
	 * Gets all elements without performing type conversions
	 * @param attribute The key of the node
	 * @return A string value of the data
	 */
	public String get(String attribute)
	{
		try
		{
			// A missing key gives null; for an array root the attribute is ignored and the whole
			// array text is returned.
			if(root instanceof JSONObject)
			{
				JSONObject jsonNode = (JSONObject)root;
				if(jsonNode.has(attribute))
					return jsonNode.getString(attribute);
			}
			else if(root instanceof JSONArray)
				return toString();

		}
		catch(JSONException ignored)
		{
		}

		return null;
	}

	/**
	 * Gets the array of nodes matching the key.
	 * @param nodeName The key to search for
	 * @return The array of nodes being passed in the node
	 */
	public ArrayList<JSON> getArray(String nodeName)
	{
		ArrayList<JSON> nodeList = new ArrayList<JSON>();
		if(root == null)
			return nodeList;

		JSONArray jsonArr = null;

		try
		{
			if(root instanceof JSONObject)
			{
				if(((JSONObject)root).has(nodeName))
					jsonArr = ((JSONObject)root).getJSONArray(nodeName);
			}
			else if(root instanceof JSONArray)
				jsonArr = (JSONArray)root;

			if(jsonArr != null)
			{
				for(int i = 0; i < jsonArr.length(); i++)
				{
					// Objects are wrapped as they are; string and number elements become one-key
					// objects under nodeName, e.g. "tags" holding ["a"] yields {"tags":"a"}. Other
					// element types are dropped.
					JSONObject temp = jsonArr.optJSONObject(i);
					if(temp != null)
					{
						JSON currNode = new JSON(temp);
						nodeList.add(currNode);
					}
					else
					{
						Object temp2 = jsonArr.opt(i);
						if(temp2 instanceof String)
						{
							String jsonStr = String.format(Locale.US, "{%s=%s}", JSONObject.quote(nodeName), JSONObject.quote((String)temp2));
							JSON currNode = new JSON(jsonStr);
							nodeList.add(currNode);
						}
						else if(temp2 instanceof Integer)
						{
							String jsonStr = String.format(Locale.US, "{\"%s\"=%d}", nodeName, (Integer)temp2);
							JSON currNode = new JSON(jsonStr);
							nodeList.add(currNode);
						}
						else if(temp2 instanceof Long)
						{
							String jsonStr = String.format(Locale.US, "{\"%s\"=%d}", nodeName, (Long)temp2);
							JSON currNode = new JSON(jsonStr);
							nodeList.add(currNode);
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return nodeList;
	}

	/**
	 * Returns all the attribute keys contained at this level.  This method only works on JSONObject objects.
	 * @return A list of all the keys available at this level
	 */
	public ArrayList<String> getAttributeNames()
	{
		ArrayList<String> keys = new ArrayList<String>();
		if(root == null)
			return keys;

		if(root instanceof JSONObject)
		{
			Iterator<String> iter = ((JSONObject)root).keys();
			if(iter != null)
			{
				while(iter.hasNext())
					keys.add(iter.next());
			}
		}

		return keys;
	}

	public boolean getBoolean(String attribute)
	{
		try
		{
			// Missing keys and values that can't be converted both give false, so the caller can't
			// tell them from a stored false.
			if(root instanceof JSONObject)
			{
				JSONObject jsonNode = (JSONObject)root;
				if(jsonNode.has(attribute))
					return jsonNode.getBoolean(attribute);
			}
		}
		catch(JSONException ignored)
		{
		}

		return false;
	}

	/**
	 * Returns a date converted from the string associated with a specific key.
	 * @param attribute The node key to retrieve data from
	 * @param formatStr The format of the expected data
	 * @return The converted object
	 */
	public Date getDate(String attribute, String formatStr)
	{
		String date = getString(attribute);
		return DateUtility.stringToDate(date, formatStr);
	}

	public double getDouble(String attribute)
	{
		try
		{
			// A missing or unconvertible value gives 0.0, the same as a stored zero.
			if(root instanceof JSONObject)
			{
				JSONObject jsonNode = (JSONObject)root;
				if(jsonNode.has(attribute))
					return jsonNode.getDouble(attribute);
			}
		}
		catch(JSONException ignored)
		{
		}

		return 0.0;
	}

	public int getInteger(String attribute)
	{
		try
		{
			// A missing or unconvertible value gives 0, the same as a stored zero.
			if(root instanceof JSONObject)
			{
				JSONObject jsonNode = (JSONObject)root;
				if(jsonNode.has(attribute))
					return jsonNode.getInt(attribute);
			}
		}
		catch(JSONException ignored)
		{
		}

		return 0;
	}

	public String getIntegerAsString(String attribute)
	{
		int val = getInteger(attribute);
		return Integer.toString(val);
	}

	public long getLong(String attribute)
	{
		try
		{
			// A missing or unconvertible value gives 0, the same as a stored zero.
			if(root instanceof JSONObject)
			{
				JSONObject jsonNode = (JSONObject)root;
				if(jsonNode.has(attribute))
					return jsonNode.getLong(attribute);
			}
		}
		catch(JSONException ignored)
		{
		}

		return 0;
	}

	public JSON getNode(String tagName)
	{
		JSON node = null;

		if(root instanceof JSONObject)
		{
			JSONObject jsonObj = (JSONObject)root;
			if(jsonObj.has(tagName))
			{
				// A value that is neither object nor array still yields a wrapper whose root is
				// null.
				JSONObject temp = jsonObj.optJSONObject(tagName);
				if(temp != null)
				{
					node = new JSON(temp);
				}
				else
				{
					JSONArray temp2 = jsonObj.optJSONArray(tagName);
					node = new JSON(temp2);
				}
			}
		}

		return node;
	}

	/**
	 * Follows the specified path, where each path element is separated by a '.'.  The returned node is the one
	 * that contains the last element of the path.
	 * @param dotDelimitedPath The path to follow
	 * @return The node holding the end of the path, or null if the path isn't found
	 */
	public JSON getNodeFromPath(String dotDelimitedPath)
	{
		// Returns the parent that holds the last key: for "a.b.c" it is the node at a.b, provided
		// it has c.
		if(!(root instanceof JSONObject))
			return null;

		JSON resultantNode = null;
		JSONObject currNode = (JSONObject)root;
		String[] keyArr = dotDelimitedPath.split("\\.");
		for(int i = 0; i < keyArr.length; i++)
		{
			if(currNode.has(keyArr[i]))
			{
				if(i == keyArr.length - 1)
					resultantNode = new JSON(currNode);
				else
				{
					currNode = currNode.optJSONObject(keyArr[i]);
					if(currNode == null)
						return null;
				}
			}
			else
				return null;
		}

		return resultantNode;
	}

	public String getString(String attribute)
	{
		return get(attribute);
	}

	/**
	 * Returns the string buried in the tree at the specified path.  Each path element is separated by a '.'.  The lowest
	 * level end of this path will contain the data.
	 * @param dotDelimitedPath The path to the node containing the string
	 * @return The string at the end of the path
	 */
	public String getStringFromPath(String dotDelimitedPath)
	{
		if(root == null)
			return null;

		try
		{
			if(!(root instanceof JSONObject))
				return null;

			String resultantData = null;
			JSONObject currNode = (JSONObject)root;
			String[] keyArr = dotDelimitedPath.split("\\.");
			// Only the final element is read as a string; earlier elements must resolve to
			// objects.
			for(int i = 0; i < keyArr.length; i++)
			{
				if(currNode.has(keyArr[i]))
				{
					if(i == keyArr.length - 1)
						resultantData = currNode.getString(keyArr[i]);
					else
					{
						currNode = currNode.optJSONObject(keyArr[i]);
						if(currNode == null)
							return null;
					}
				}
				else
					return null;
			}

			return resultantData;
		}
		catch(JSONException ig)
		{
			return null;
		}
	}

	/**
	 * Checks if there's a match for the key specified.
	 * @param key The key to check
	 * @return True if the key is found
	 */
	public boolean has(String key)
	{
		if(root instanceof JSONObject)
			return ((JSONObject)root).has(key);

		return false;
	}

	/**
	 * Checks to see if the passed in nested (path) is valid.
	 * @param dotDelimitedPath The path to check for.  The levels are separated by dots.
	 * @return Whether the path contains valid nodes
	 */
	public boolean hasPath(String dotDelimitedPath)
	{
		String[] cumulativePath = dotDelimitedPath.split("\\.");
		if(cumulativePath.length > 0 && (root instanceof JSONObject))
		{
			int level = 0;
			JSONObject currNode = (JSONObject)root;
			for(String path : cumulativePath)
			{
				level++;
				try
				{
					// Every element before the last must be an object; getJSONObject throws
					// otherwise and the path counts as missing.
					if(level == cumulativePath.length)
					{
						if(currNode.has(path))
							return true;
					}
					else
					{
						currNode = currNode.getJSONObject(path);
					}
				}
				catch(JSONException e)
				{
					return false;
				}
			}
		}

		return false;
	}

	public boolean isArray()
	{
		return(root instanceof JSONArray);
	}

	public boolean isValid(String attribute)
	{
		if(root instanceof JSONObject)
		{
			JSONObject jsonNode = (JSONObject)root;
			try
			{
				// get throws for a missing key, which gives false; a JSON null, or the string
				// "null" in any case, is also treated as invalid.
				Object obj = jsonNode.get(attribute);
				if(jsonNode.has(attribute) && !obj.toString().equalsIgnoreCase("null"))
					return true;
			}
			catch(JSONException ignored)
			{
			}
		}

		return false;
	}

	public Iterator<String> keys()
	{
		if(root != null && root instanceof JSONObject)
		{
			return ((JSONObject)root).keys();
		}

		return null;
	}

	public void load(JSON source)
	{
		// Both wrappers share one root afterwards, so a change made through either one is seen by
		// both.
		root = source.root;
	}

	public void removeAttribute(String attribute)
	{
		if(root instanceof JSONObject)
		{
			JSONObject jsonNode = (JSONObject)root;
			if(jsonNode.has(attribute))
				jsonNode.remove(attribute);
		}
	}

	public ArrayList<JSON> toArray()
	{
		ArrayList<JSON> rawData = new ArrayList<JSON>();

		try
		{
			// The root text is wrapped as {"array":...} so that getArray can split it into
			// per-element wrappers.
			String rawJSON = root.toString();
			JSON temp = JSON.jsonifyString("array", rawJSON);
			rawData = temp.getArray("array");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return rawData;
	}

	@Override
	public String toString()
	{
		// An unset root gives an empty string rather than null.
		String result = "";

		if(root instanceof JSONObject)
			result = root.toString();
		else if(root instanceof JSONArray)
			result = ((JSONArray)root).toString();

		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written as JSON text, so an unset root is written as an empty string.
		dest.writeString(toString());
	}

	public static final Parcelable.Creator<JSON> CREATOR = new Parcelable.Creator<JSON>()
	{
		@Override
		public JSON createFromParcel(Parcel in)
		{
			return new JSON(in);
		}

		@Override
		public JSON[] newArray(int size)
		{
			return new JSON[size];
		}
	};

	/**
	 * Retrieves a parcelable item.
	 * @param obj
	 */
	protected JSON(Parcel obj)
	{
		root = new JSON(obj.readString()).root;
	}
}
