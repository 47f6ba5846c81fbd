/*
 * Builds one node of a settings tree: a top-level node for a named agent, a class node, an
 * instance node or a leaf that holds one property value. The constructors and setters fill the
 * fields, and setHmmoTreeTagText reads them once to write the tag's label, id and title
 * attributes. For that reason every setter the node needs must run before setHmmoTreeTagText.
 * toString gives the display text, getSettingId gives a dotted path, and the two combine into the
 * label and id. A static counter shared by all instances makes the id of each non-leaf node
 * unique.
 */
package com.hp.mx.core.tools.groupconfiguration;

import com.hp.mx.html.core.MxDefaultTag;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class GroupConfigTreeData extends MxDefaultTag implements Serializable {

	String      hmmoName;
	String      hmmoAlias;
	String      cimClassName;
	String      cimPropertyName;
	String      propertyValue;
	String      propertyValueFriendly;
	String      propertyType;
	String      descQualifier;
	String      displayQualifier;
	String      keyValue;
	/**
	 * Stays null unless setKeyName is called; toString then labels an instance node with the fixed
	 * word "Instance" instead.
	 */
	String      keyName = null;
	String      editUrl;
	boolean     requiredQualifier;
	/**
	 * Chooses the branch taken by toString, getSettingId and setHmmoTreeTagText; it holds one of
	 * the four constants below.
	 */
	private int nodeType;
	public static int LEAF_DATA = 1;
	public static int CLASS_INSTANCE_NODE = 2;
	public static int CLASS_NODE = 3;
	public static int HMMO_NODE = 4;

	/*
	  static helper data to help construct id attribute 
	*/
	private static final String ELM_KLUDGE = "_JD_";

	/**
	 * Shared by all instances and incremented once for each non-leaf node tagged, so repeated
	 * setting ids still get distinct element ids.
	 */
	private static int myUniqueId = 0;
	
	


	/**
	 * The alias starts equal to the name, so getSettingId works even when setHmmoAlias is never
	 * called.
	 */
	public GroupConfigTreeData(String hmmoName) {
		super();
		nodeType = HMMO_NODE;
		this.hmmoName = hmmoName;
		hmmoAlias = hmmoName;
	}

	
	/**
	 * Leaves hmmoAlias null, so setHmmoAlias must be called first, or getSettingId starts with the
	 * text "null".
	 */
	public GroupConfigTreeData(String cimClassName, String dispQualifier) {
		super();
		nodeType = CLASS_NODE;
		this.cimClassName = cimClassName;
		this.displayQualifier = dispQualifier;
	}


	/**
	 * As with class nodes, the alias must be set separately before the setting id is built.
	 */
	public GroupConfigTreeData(String cimClassName,
	                           String cimPropertyName,
							   String propertyValue,							   
							   String dispQualifier) {
		super();
		nodeType = LEAF_DATA;
		this.cimClassName = cimClassName;
		this.cimPropertyName = cimPropertyName;
		this.propertyValue = propertyValue;
		this.displayQualifier = dispQualifier;
	}	
	
	

	public String getCIMClassName() 
	{ return cimClassName; }

	public void setCIMClassName(String cimClassName) 
	{ this.cimClassName = cimClassName; }
	
	public String getHmmoName() 
	{ return hmmoName; }

	public void setHmmoAlias(String alias) 
	{ hmmoAlias= alias; }

	public String getHmmoAlias() 
	{ return hmmoAlias; }
	
	

	public String getPropertyName() 
	{ return cimPropertyName; }
	

	public String getConfigDesc() { return descQualifier; }

	public void setConfigDesc(String cfgDesc) { 
		this.descQualifier = cfgDesc; 
	}
	
	public String getConfigValue() { return propertyValue; }

	public void setConfigValue(String val) { 
		this.propertyValue = val; 
	}

	public String getKeyInstance () { return keyValue; }

	public void setKeyInstance(String val) { 
		this.keyValue = val; 
	}
	
	public String getAlternateValue () { return propertyValueFriendly; }

	public void setAlternateValue(String val) { 
		this.propertyValueFriendly = val; 
	}
	
	
	public String getPropertyType () { return propertyType; }

	public void setPropertyType(String val) { 
		this.propertyType = val; 
	}

	public void setNodeType(int nodeType) { this.nodeType = nodeType; }

	public int getNodeType() { return this.nodeType; }
	
	public void setKeyName(String keyName) { 
		this.keyName = keyName; 
	}
	
	public String getKeyName() { return keyName; }
	
	

	
	
	/**
	 * Loads the bundle on every call, and a missing bundle or key keeps the default prefix. For
	 * example, a leaf with qualifier "Enabled" and value "1" gives "Enabled (value is 1)".
	 */
	public String toString() {
		
		String valPrefix = "value is";
		
		try {	
		
			ResourceBundle rb = ResourceBundle.getBundle("com.hp.mx.portal.res.ReplicateAgentSettings");
		
			valPrefix = rb.getString("tree.value.prefix");
		
		}
		catch (MissingResourceException mre) {}
	
		

		// A friendly value, when set, takes priority over the raw value, and that branch adds two
		// spaces after the prefix instead of one.
		if (nodeType== LEAF_DATA) {
			if (propertyValueFriendly != null)
				return new StringBuffer()
					.append(displayQualifier)
					.append(" (")
					.append(valPrefix)
					.append("  ")
					.append(propertyValueFriendly)
					.append(")")		
					.toString();

			else
				return new StringBuffer()
					.append(displayQualifier)
					.append(" (")
					.append(valPrefix)
					.append(" ")
					.append(propertyValue)
					.append(")")		
					.toString();

		}
		else if (nodeType == CLASS_INSTANCE_NODE) {
			// With keyName "Drive" and keyValue "C", this gives "Drive C"; with no keyName it
			// gives "Instance C".
			if (keyName == null)
				return new StringBuffer()
					.append("Instance ")
					.append(keyValue)
					.toString(); 
			else
				return new StringBuffer()
					.append(keyName)
					.append(" ")
					.append(keyValue)
					.toString();
		}

		else if (nodeType == CLASS_NODE) {
			return displayQualifier;					
		}

		else
			return hmmoName;


		
		
	}

	/**
	 * Joins the parts with dots, and each node type drops the parts below its level. For example,
	 * alias "a", class "C", key "k" and property "p" give "a.C.k.p" for a leaf and "a.C" for a
	 * class node.
	 */
	public String getSettingId() {
		if (nodeType== LEAF_DATA)
		return new StringBuffer()
			.append(hmmoAlias).append(".").append(cimClassName).append(".")			
			.append(keyValue).append(".")			
			.append(cimPropertyName)		
			.toString();
		else if (nodeType== CLASS_INSTANCE_NODE)
			return new StringBuffer()
				.append(hmmoAlias).append(".").append(cimClassName).append(".")			
				.append(keyValue)
				.toString();
		else if (nodeType== CLASS_NODE)
			return new StringBuffer()
				.append(hmmoAlias).append(".").append(cimClassName)
				.toString();
		else
			return hmmoAlias;

		

	}
	public void setEditUrl (String url) {
		this.editUrl = url;
	}

	public String getEditUrl() {
		return this.editUrl;
	}
	
	/**
	 * Only the top-level node gets an HTML label with an edit link; the other node types get their
	 * plain toString text.
	 */
	public void setHmmoTreeTagText() {

		if (nodeType == HMMO_NODE) {

			
			String editLinkText = "edit";
			String editLinkTooltip = "Click here to edit the web agent settings";

			try {
	
				// getString throws on the first missing key, so the label text can come from the
				// bundle while the tooltip keeps its default.
				ResourceBundle rb = ResourceBundle.getBundle("com.hp.mx.portal.res.ReplicateAgentSettings");
	
				editLinkText = rb.getString("tree.link.edit.label");
				editLinkTooltip = rb.getString("tree.link.edit.tooltip");
	
			} catch (MissingResourceException mre) {
			}
	
			String SPACER = "&nbsp;&nbsp;&nbsp;";
			String EDIT_LINK = new StringBuffer().append("<a href='").append(escapeHtml(editUrl))
				.append("' target='editHmmoWnd' title='").append(editLinkTooltip)
				.append("' style='font-weight:normal'>[").append(editLinkText)
				.append("]</a>")
				
				.toString();

			
			// The display text is escaped here because the label is marked as HTML.
			String label = new StringBuffer()
				.append(escapeHtml(this.toString()))
				.append(SPACER)
				.append(EDIT_LINK)
				.toString();

			this.setAttr("label", label);
			this.setAttr("html", "true");				

		}
		else {
			this.setAttr("label", this.toString());
		}
		
		StringBuffer sbId = new StringBuffer(this.getSettingId());
		
		// Leaf ids stay as the bare setting path; other nodes get the marker and the next counter
		// value, e.g. "a.C_JD_7".
		if (this.nodeType != this.LEAF_DATA) {
			sbId.append(this.ELM_KLUDGE);
			sbId.append(myUniqueId++);
		}
		this.setAttr("id", sbId.toString());
		
	
		
		
		// the config description is shown as the tooltip
		if(this.getConfigDesc()!=null)
		{
			this.setAttr("title", this.getConfigDesc());
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; a null
	 * input becomes the text "null".
	 */
	private static String escapeHtml(String text) {
		String s = String.valueOf(text);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
		
}
