/*
 * Static file helpers built on java.io: an existence check, whole-file reads into a byte array,
 * and a rename that first checks the source exists. The String overload of readFile just wraps its
 * path in a File.
 */
package com.renvelio.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RCatIOUtil 
	{
    
    /**
     * Check whether a file exists.
     * @param pszFileName   file name
     * 
     * @return true, if the file exists
     */
    public static boolean isFileExist(String pszFileName)
			{
	        final File file = new File(pszFileName);
	        return file.exists();
			}


	/**
     * Read the whole file.
     * @param file          file descriptor
     * 
     * @return byte array of the read bytes
     * @throws IOException if the file can't be read or is 2 GB or larger
     */
    public static byte[] readFile(final File file) throws IOException 
    	{
    	byte[] bytes;
    	RandomAccessFile raf = new RandomAccessFile(file, "r");
    	try 
    		{
    		// RandomAccessFile reports the length as a long. Casting it to int and comparing
    		// catches sizes an int cannot hold: 3,000,000,000 bytes casts to -1,294,967,296, which
    		// differs, so the read is refused before any array is allocated.
    		final long file_size = raf.length();
    		final int length = (int) file_size;
    		if (length != file_size) 
    			{
    			throw new IOException("File size >= 2 GB");
    			}

	        bytes = new byte[length];
	        // readFully blocks until the array is full and throws EOFException if the file ends
	        // first.
	        raf.readFully(bytes);
    		} 
    	finally 
    		{
    		// Closing in finally releases the file even when the size check or the read throws.
    		raf.close();
    		}
    	return bytes;
    	}
    

    /**
     * Read the whole file.
     * @param pszFullPathFilename   file path and name
     * 
     * @return byte array of the read bytes
     * @throws IOException if the file can't be read or is 2 GB or larger
     */
    public static byte[] readFile(final String pszFullPathFilename) throws IOException 
    	{
    	return readFile(new File(pszFullPathFilename));
    	}
    
    
    /**
     * Rename a file.
     * @param pszOldFullPathFilename    old file path and name
     * @param pszNewFullPathFilename    new file path and name
     */
    public static boolean renameFile(final String pszOldFullPathFilename, final String pszNewFullPathFilename)
        {
        final File old_file = new File(pszOldFullPathFilename);
        final File new_file = new File(pszNewFullPathFilename);
        // A missing source returns false without calling renameTo; otherwise the result is
        // whatever renameTo reports.
        boolean ret_val = old_file.exists();
        if (ret_val)
            {
            ret_val = old_file.renameTo(new_file);
            }
        return ret_val;
        }
	}
