package com.hp.mx.core.tools.datacollection;

import java.io.Serializable;

/**
 * One value collected for a polled item: the raw response, its parsed form, the table index it
 * came from, the protocol that got it and the category it was collected for.
 */
public class PolledDataResponse implements Serializable
{
	private String origResponseString;
	private String parsedResponseString;
	private String indexString;
	private DCPolledItems polledItem;
	/**
	 * category stays null and protocolType stays 0 until their setters are called.
	 */
	private DCCategories category = null;
	private int protocolType = 0;

	public PolledDataResponse(String origResp, String parsedResp, String index, DCPolledItems item)
	{
		origResponseString = origResp;
		parsedResponseString = parsedResp;
		// A null index is stored as an empty string, so getIndexString never returns null.
		indexString = (index == null) ? "" : index;
		polledItem = item;
	}

	public String getOrigResponseString() { return origResponseString; }
	public String getParsedResponseString() { return parsedResponseString; }
	public void setParsedResponseString(String s) { parsedResponseString = s; }
	public String getIndexString() { return indexString; }
	public DCPolledItems getPolledItem() { return polledItem; }
	public DCCategories getCategory() { return category; }
	public void setCategory(DCCategories cat) { category = cat; }
	public int getProtocolType() { return protocolType; }
	public void setProtocolType(int proto) { protocolType = proto; }

	public String toString()
	{
		// A missing item prints as ?, so a null item and a null index give
		// PolledDataResponse[?.=value].
		return "PolledDataResponse[" + (polledItem == null ? "?" : "" + polledItem.getPollId()) + "." + indexString + "=" + parsedResponseString + "]";
	}
}
