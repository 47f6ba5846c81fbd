/*
 * Splits one comma-separated record into a table name, a count n, then n field names, n values and
 * n type names in that order; "T,2,a,b,1,2,int,int" yields table T, fields [a,b], values [1,2] and
 * types [int,int].
 */
package com.hp.mx.devtool.dbupgrade;

import java.util.StringTokenizer;
import java.util.Vector;

public class ParseInfo
{
	private String tblName = null;
	private Vector FieldList;
	private Vector ValueList;
	private Vector TypeList;
	String Info;
	public ParseInfo(String str)
	{
		FieldList = new Vector();
		ValueList = new Vector();
		TypeList = new Vector();
		Info = str;
		int nCount = 0;
		StringTokenizer token = new StringTokenizer(Info,",");
		if(token.hasMoreTokens())
		{
			tblName = token.nextToken();
		}
		if(token.hasMoreTokens()) 
		 {
  			String tmp = token.nextToken();
  			Integer ntmp = new Integer(tmp);
			nCount = ntmp.intValue();
		 }
		// Too few tokens for n make nextToken throw; a record with only a table name leaves all
		// three lists empty.
		for(int i = 0; i< nCount; i++)
		{
			FieldList.addElement(token.nextToken());
		}
		for(int i = 0; i< nCount; i++)
		{
			ValueList.addElement(token.nextToken());
		}
		for(int i = 0; i< nCount; i++)
		{
			TypeList.addElement(token.nextToken());
		}
	}
	public String getTblName()
	{
		return tblName;
	}
	public Vector getFieldList()
	{
		return FieldList;
	}
	public Vector getTypeList()
	{
		return TypeList;
	}
	
	public Vector getValueList()
	{
		return ValueList;
	}
}
