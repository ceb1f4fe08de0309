/*
 * Wraps java.io work for the application: depth-first deletion with an optional per-file result
 * log, directory creation that reports a message, text read and write in a chosen charset, finding
 * a free numbered file name, and copying files and directory trees. Every stream and channel is
 * released through the injected CloseUtil in finally blocks. The copy and text methods print IO
 * errors instead of throwing, while the byte-array read and write methods pass IOException to the
 * caller.
 */
package com.ixvitro.user.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DirFileUtil {
	/**
	 * Injected by Spring; all stream and channel closing here goes through it, which flushes
	 * writers before closing.
	 */
	@Autowired
	private CloseUtil cu;
	
	/**
	 * One deletion result: the file and whether File.delete returned true for it.
	 */
	public static class FileDelLog{
		public FileDelLog(File file, boolean success) {
			this.file = file;
			this.success = success;
		}
		private File file;
		private boolean success;
		public File getFile() {
			return file;
		}
		public void setFile(File file) {
			this.file = file;
		}
		public boolean isSuccess() {
			return success;
		}
		public void setSuccess(boolean success) {
			this.success = success;
		}
		public String toString() {
			if(file==null) {
				return "null file";
			}
			return file.getAbsolutePath()+"->"+success;
		}
	}
	
	// 删除文件或文件夹（递归）
	public void delAll(File file) {
		delAll(file,null);
	}
	
	/**
	 * Deletes children before their directory, since File.delete fails on a non-empty directory.
	 * With delLogs, one entry per visited file or directory is added in deletion order; a missing
	 * path adds nothing.
	 */
	public void delAll(File file,List<FileDelLog> delLogs) {
		if (!file.exists()) {
			return ;
		}
		if (file.isDirectory()) {
			File[] lf = file.listFiles();
			for (File f : lf) {
				delAll(f,delLogs);
			}
		}
		if(delLogs!=null) {
			delLogs.add(new FileDelLog(file,file.delete()));			
		}else {
			file.delete();
		}

	}
	
	public void cleanDirectory(File directory) {
		cleanDirectory(directory,null);
	}
	
	/**
	 * Empties the directory but keeps it; a missing path or a plain file is left untouched.
	 */
	public void cleanDirectory(File directory,List<FileDelLog> delLogs) {
        if (!directory.exists()) {
            return ;
        }
        if (!directory.isDirectory()) {
        	return ;
        }
        File[] lf = directory.listFiles();
        for (File f : lf) {
			delAll(f,delLogs);
		}
	}
	/**
	 * 
	 * @param path 目录路径
	 * @param name 目录名称
	 * @return 处理信息
	 */
	public String mkdirs(String path,String name) {
		// On a failed creation the returned message holds both the creation notice and the failure
		// text, concatenated.
		String msg="";
		File f = new File(path);

		// true 目录存在
		if (!f.exists()) {
			msg += name + ":" + path + "不存在，新建";
			boolean b = f.mkdirs();
			if (!b) {
				msg += name + "目录创建失败！程序部分功能将无法正常运行!失败路径:" + path;
				return msg;
			}
		} else {
			msg += name + ":" + path + "存在，无须新建";
		}
		return msg;
	}
	
	/**
	 * Deletes each path as a single file; results are ignored and non-empty directories stay.
	 */
	public void deleteFiles(String... paths) {
		for(String path:paths) {
			new File(path).delete();
		}
		
	}
	
	//创建可读文件，不追加
	public boolean createTextFileByUTF8(String flie,String text) {
		return createTextFile(flie, text, "UTF-8");
	}
	
	//创建可读文件，不追加
	public boolean createTextFile(String flie,String text,String charsetName) {
		OutputStreamWriter os=null;
		File file=new File(flie);
		file.delete();
		// Any exception, including an unsupported charsetName, gives false; the writer is still
		// flushed and closed in finally.
		try {
			os=new OutputStreamWriter(new FileOutputStream(flie), charsetName);
			os.write(text);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			cu.close(os);
		}
		return true;
	}

	public String readTextFileByUTF8(String file) {
		return readTextFile(file, "UTF-8");
	}
	public String readTextFile(String file,String charsetName) {
		BufferedReader br=null;
		StringBuffer sb=new StringBuffer();
		File f=new File(file);
		if(!f.exists()) return null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file),charsetName));
			// Lines are joined with \n and no trailing newline, so \r\n endings and a final
			// newline are not kept; an empty file gives "", a missing one null, and on IOException
			// the text read so far is returned.
			String l = br.readLine();

			if (l != null) {
				sb.append(l);

				while ((l = br.readLine()) != null) {
					sb.append("\n");
					sb.append(l);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			cu.close(br);
		}
		
		return sb.toString();
	}
	
	/**
	 * Picks the first unused name: name.suffix, then name(1).suffix, name(2).suffix and so on;
	 * e.g. with a.txt and a(1).txt present, a(2).txt is returned. Only the directory is created,
	 * not the file.
	 */
	public File creatIndexFileClass(String path, String fileName, String suffix) {
		int i = 1;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(path, fileName + "." + suffix);
		while (f.exists()) {
			f = new File(path, fileName + "(" + i + ")" + "." + suffix);
			i++;
		}
		return f;
	}
	
	/**
	 * 文件夹拷贝（向目录下添加文件）
	 * @param src	文件夹
	 * @param dest	文件夹
	 */
	public void dirCopy(File src,File dest) {
		// Copies only when neither argument is a plain file; a missing src copies nothing. Same-named
		// files in dest are overwritten.
		if(!src.isFile()&&!dest.isFile()) {
			if(!dest.exists()) {
				dest.mkdirs();
			}
			// listFiles gives null for a missing or unreadable src, so nothing is copied then.
			File[] lf=src.listFiles();
			if(lf==null||lf.length==0) return;
			for(File s:lf) {
				if(s.isFile()) {
					// Files are copied by channel; subdirectories recurse into a same-named target
					// directory.
					this.copyFileUsingFileChannels(s,new File(dest.getAbsoluteFile()+File.separator+s.getName())) ;
				}else {
					this.dirCopy(s, new File(dest.getAbsoluteFile()+File.separator+s.getName()));
				}
			}
			
		}

	}
	
	
	/**
	 * 文件流拷贝
	 */
	public void copyFileUsingFileChannels(File source, File dest) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(dest);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();
			// Copies inputChannel.size() bytes into dest, starting at position 0 of the freshly
			// truncated output file.
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing each stream also closes its channel, so the later channel closes have no
			// further effect.
			cu.close(fis);
			cu.close(fos);
			cu.close(inputChannel);
			cu.close(outputChannel);
		}
	}
	public void copyFile(File source, File dest) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(source));
			os = new BufferedOutputStream(new FileOutputStream(dest));
			// Copies in 1024-byte chunks, writing only the len bytes each read returned; e.g. a
			// 2500-byte file typically reads 1024, 1024 and 452.
			int size=1024;
			byte[] buffer = new byte[size];
			int len;
			while ((len = is.read(buffer,0,size)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			cu.close(is);
			cu.close(os);
		}
	}
	
	public void copyFileUsingFileChannels(String source, String dest) {
		copyFileUsingFileChannels(new File(source), new File(dest));
	}
	/**
	 * 根据文件生成byte数组
	 */
	public byte[] readFileByBytes(String filePath) throws IOException {
		return readFileByBytes(new File(filePath));
	}

	public byte[] readFileByBytes(File file) throws IOException {
		// Missing paths and directories are rejected with FileNotFoundException carrying the
		// absolute path.
		if (!file.exists() || file.isDirectory()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		} else {
			ByteArrayOutputStream bos = null;
			BufferedInputStream in = null;
			try {
				bos = new ByteArrayOutputStream((int) file.length());
				in = new BufferedInputStream(new FileInputStream(file));
				int len1;
				short bufSize = 1024;
				byte[] buffer = new byte[bufSize];

				while (-1 != (len1 = in.read(buffer, 0, bufSize))) {
					bos.write(buffer, 0, len1);
					bos.flush();
				}
			} finally {
				cu.close(bos);
				cu.close(in);
			}
			// Still works after close, because closing a ByteArrayOutputStream has no effect.
			return bos.toByteArray();

		}
	}
	/**
	 * 根据byte数组，生成文件
	 */
	public void saveFileByBytes(byte[] data, File file) throws IOException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(data);
		} catch (IOException e) {
			// Rethrown so the caller sees the failure; finally still closes the stream.
			throw e;
		} finally {
			cu.close(os);
		}
	}
	
	/**
	 * Returns text after the last dot; with no dot lastIndexOf is -1, so "README" gives "README"
	 * and "a.tar.gz" gives "gz".
	 */
	public String getFileType(String name) {
		return name.substring(name.lastIndexOf(".") + 1);
	}
}
