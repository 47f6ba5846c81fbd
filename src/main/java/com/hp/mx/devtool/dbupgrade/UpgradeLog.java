/*
 * Text log that appends to or overwrites its file; writes are dropped while no file is open, and
 * close releases the file so a later open can reuse the object.
 */
package com.hp.mx.devtool.dbupgrade;

import java.io.FileWriter;
import java.io.IOException;

public class UpgradeLog 
{
	private String fileName = "";
	private FileWriter fOut = null;
	public boolean isOpen()
	{
		return  (fOut != null) ;
	}
	public UpgradeLog()
	{
		fileName = "";
		fOut = null;
	}
	public boolean open(String logFileName , boolean bAppend)
	{
		fileName = logFileName;
		try
		{
			fOut = new FileWriter(fileName,bAppend);
		}
		catch(IOException e)
		{
			fOut = null;
		}
		return (fOut != null);
	}
	public void close()
	{
		finalize();
	}
	public void write(String line)
	{
		 try 
		{
			if(fOut != null)
			{
				fOut.write(line, 0, line.length());
				// Flushing after every line puts the text on disk at once; write errors print
				// their message instead of being thrown.
				fOut.flush();
			}
		}
		catch(IOException e)
		 {
			System.out.println(e.getMessage());
		}

	}
	protected  void    finalize()
	{

		try
		{
			if(fOut != null)
			{	
				fOut.flush();
				fOut.close();
				fOut = null;
			}
		}
		catch(IOException e)
		{
			fOut = null;
			fileName = "";
		}
	}
}
