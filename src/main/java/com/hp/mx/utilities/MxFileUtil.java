package com.hp.mx.utilities;

import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.osinterfaces.MxOS;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
* Provides Java file utilty functions.
* <p>
*/
public class MxFileUtil {
	public static final String TRACER_NAME = "MxFileUtil";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

/**
 * Set the proper access control list/permissions
 * on a file the MxServer creates then first tried to make the
 * file if it does not exist.
 */
	public static void secureFile(File file, MxFileSecurity level) {
		// Any missing file is created before permissions are set, so the chmog calls always have a
		// file to work on. Both the parent directory and the file get permissions from the same
		// level.
		DEBUG.enter("secureFile()");
		
		if (!file.exists()) create(file);
		
		try
		{
			File dir = file.getParentFile();
			MxOS.chmog (dir, level.getDirSecurity(), level.getInheritable());
			MxOS.chmog(file, level.getFileSecurity(), level.getInheritable());
		} catch (MxFileIOException ex)
		{
			DEBUG.exit("secureFile()");			
			// MxFileIOException is rethrown as an unchecked SecurityException, so callers never
			// see a checked exception here.
			throw new SecurityException(ex.getMessage());
		}
						
		DEBUG.exit("secureFile()");
	}
	
	/**
	 * Creates the file and any missing parent directories when it is absent. The last-modified
	 * time is always set to now, even if the file already existed, so calling this on an existing
	 * file touches it.
	 */
	public static void create(File file) {
		DEBUG.enter("create()");

		if (!file.exists()) {
			
			DataOutputStream osw = null;
			
			try
			{
				// getParentFile() is null for a bare file name, which has no directories to make.
				File path = file.getParentFile();
				if (path != null) path.mkdirs();
				osw = new DataOutputStream(new FileOutputStream(file));

				// writeUTF("") writes a two-byte zero length prefix, so a newly created file holds
				// two bytes and is not empty.
				osw.writeUTF("");
				osw.close();
				
			} catch (IOException ex)
			{
				DEBUG.exit("create()");
				throw new SecurityException(ex.getMessage());
			} finally
			{
				try {
					if (null != osw)
						osw.close();
				} catch (IOException e) {
				}
			}
				
		}
		Date date = new Date();
		long time = date.getTime();
		file.setLastModified(time);
		
		DEBUG.exit("create()");
	}



	/**
	 * Returns every line that contains word anywhere as a substring, in file order. An empty word
	 * matches every line. An empty or unmatched file gives an empty collection, and read errors
	 * come back as SecurityException.
	 */
	public static Collection findLinesWith(File file, String word) {
		DEBUG.enter("findLinesWith()");

		ArrayList foundLines = new ArrayList();
		String line=null;
		int index = -1;
		BufferedReader in=null;
		try
		{
			in = new BufferedReader(new FileReader(file));
						
			line = in.readLine();

			//Collect each line of the file that
			//  contains the word
			while (line != null) {
				index = line.indexOf(word);
				if (index >= 0){
					foundLines.add(line);
				}
				
				line = in.readLine();
			}
		} catch (IOException ex)
		{
			DEBUG.exit("findLinesWith()");
			
			throw new SecurityException(ex.getMessage());
		} finally
		{
			try {
				if (null != in)
					in.close();
			} catch (IOException e) {
			}
		}
		
		DEBUG.exit("findLinesWith()");

		return foundLines;
		
}
	
	/**
	 * Each line is added at most once, even when it contains several of the words. An empty words
	 * array matches nothing, and a null array throws before the file is opened.
	 */
	public static Collection findLinesWith(File file, String[] words) {
		DEBUG.enter("findLinesWith()");

		ArrayList foundLines = new ArrayList();
		String line=null;
		int index;
		int wordCount=words.length;
		BufferedReader in=null;
		try
		{
			in = new BufferedReader(new FileReader(file));
						
			line = in.readLine();

			//Collect each line of the file that
			//  contains any of the words
			while (line != null) {
				
				for (int x=0;x<wordCount;x++){	
					index = line.indexOf(words[x]);
					if (index >= 0){
						//if we find one word, save a line and break to the next line
						foundLines.add(line);
						break;
					}
				}
				
				line = in.readLine();
			}
		} catch (IOException ex)
		{
			DEBUG.exit("findLinesWith()");
			
			throw new SecurityException(ex.getMessage());
		} finally
		{
			try {
				if (null != in)
					in.close();
			} catch (IOException e) {
			}
		}
		
		DEBUG.exit("findLinesWith()");

		return foundLines;
		
}	
	/**
     *  Fully copies the fromFile to the toFile.
     *  If overwrite is true, always overwrite the toFile
     *  If overwrite is false, do not overwrite toFile, throw exception
     *  
     * @throws SecurityException
     */
	public static void copy(File fromFile, File toFile, boolean overwrite) {		
		final int BLOCKSIZE = 32768; //32Kbytebuffer
		assert fromFile != null;
		assert toFile != null;
		DEBUG.enter("copy()");
		DEBUG.log("From file : " + fromFile);
		DEBUG.log("To   file : " + toFile);
		DEBUG.log("Overwrite : " + overwrite);
		// Existence is checked before the output stream is opened, so with overwrite false an
		// existing target is never truncated. The SecurityException thrown here carries no
		// message.
		if ((false == overwrite) && (toFile.exists())) {
			DEBUG.log("File exists.");
			DEBUG.exit("copy()");
			throw new SecurityException();
		}
		
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		try {
			fileIn = new FileInputStream(fromFile);
			fileOut = new FileOutputStream(toFile);
			
			byte b[] = new byte[BLOCKSIZE];
			int cnt = 0;
			
			// Copy bufferful-at-a-time.
			do {
				// read returns -1 at end of stream. A zero count also ends the loop, which does
				// not happen for a blocking FileInputStream with a nonzero length.
				cnt = fileIn.read(b, 0 , BLOCKSIZE);
				if (cnt > 0) {
					fileOut.write(b, 0, cnt);
				}
			} while (cnt > 0);
			fileOut.flush();
			DEBUG.log("Done writing toFile");
			
			} catch (IOException ex)
			    {
				DEBUG.exception(ex);
				DEBUG.exit("copy()");
				throw new SecurityException(ex.getLocalizedMessage());
			}  finally {
			// Each stream is closed in its own try, so a failure closing the output does not stop
			// the input from being closed.
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception ex) {
					DEBUG.exception(ex);
				}
			}
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception ex) {
					DEBUG.exception(ex);
				}
			}
		}
		DEBUG.exit("copy()");
	}

}
