/*
 * Adapts a java.io.File to the VirtualFile interface. Metadata and directory operations go
 * straight to the File, while reading, writing and seeking go through a RandomAccessFile that open
 * creates. Callers must call open before read, write or seek, and close releases that handle
 * quietly.
 */
package san.az;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import san.ab.IoUtils;
import san.ab.Arguments;
import san.av.VirtualFile;

public class LocalFile extends VirtualFile
{
	private File file;
	/**
	 * Null until open is called, and read and write throw IOException while it is null.
	 */
	private RandomAccessFile randomAccessFile;
	
	public LocalFile(File pFile)
	{
		Arguments.check(pFile);
		file = pFile;
	}
	
	public LocalFile(String pathName)
	{
		file = new File(pathName);
	}
	
	public LocalFile(LocalFile localFile, String name)
	{
		file = new File(localFile.file, name);
	}
	
	@Override
	public void seek(AccessMode mode, long pos) throws IOException
	{
		randomAccessFile.seek(pos);
	}

	@Override
	public void write(byte[] buf, int pos, int len) throws IOException
	{
		if(randomAccessFile == null)
			throw new IOException("Target file do not opened!");
		randomAccessFile.write(buf, pos, len);
	}

	@Override
	
	public boolean canWrite()
	{
		return file.canWrite();
	}

	@Override
	
	public boolean renameTo(VirtualFile dest)
	{
		// dest must be a LocalFile, since any other VirtualFile makes this cast throw
		// ClassCastException.
		return file.renameTo(((LocalFile)dest).file);
	}

	@Override
	
	public boolean mkdirs()
	{
		return file.mkdirs();
	}

	@Override
	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	@Override
	
	public boolean delete()
	{
		return file.delete();
	}

	@Override
	public void open(AccessMode mode) throws FileNotFoundException
	{
		// Any mode other than Read opens with "rw", which creates the file if it does not exist.
		randomAccessFile = new RandomAccessFile(file, mode == AccessMode.Read ? "r" : "rw");
	}

	@Override
	
	public VirtualFile[] listFiles()
	{
		File[] files = file.listFiles();
		// File.listFiles gives null when the path is not a directory or an I/O error occurs, and
		// that null is passed on to the caller.
		if(files == null)
			return null;

		List<VirtualFile> rts = new ArrayList<VirtualFile>();
		
		for(File file2 : files)
			rts.add(new LocalFile(file2));
		
		return rts.toArray(new VirtualFile[rts.size()]);
	}

	@Override
	
	public boolean exists()
	{
		return file.exists();
	}

	@Override
	public boolean createNewFile()
	{
		try
		{
			return file.createNewFile();
		}catch(IOException e)
		{
			// An I/O error is reported as false, the same result as when the file already exists.
			return false;
		}
	}

	@Override
	
	public void close()
	{
		IoUtils.closeQuietly(randomAccessFile);
	}

	@Override
	
	public String getName()
	{
		return file.getName();
	}

	@Override
	
	public File getFile()
	{
		return file;
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		if(randomAccessFile == null)
			throw new IOException("Target file do not opened!");
		return randomAccessFile.read(buffer);
	}

	@Override
	
	public boolean isDirectory()
	{
		return file.isDirectory();
	}

	@Override
	public VirtualFile getParent()
	{
		File parent = file.getParentFile();
		// A path with no parent, such as a root or a bare relative name, yields null.
		return parent != null ? new LocalFile(parent) : null;
	}

	@Override
	public long length()
	{
		return file.length();
	}

}
