/*
 * File helpers: an existence check that treats null paths and exceptions as false, and a streaming
 * unzip that writes each entry under a target directory, creating parent directories as needed.
 */
package com.belrero.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 文件是否存在
	 */
	public static boolean fileIsExists(String path) {
		try {
			return path != null && new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 解压zip文件到目录，已有的同名文件被覆盖
	 * 
	 * @param zipFile zip文件路径
	 * @param targetDir 目标目录
	 */
	public static void Unzip(String zipFile, String targetDir) throws IOException {
		File dir = new File(targetDir);
		dir.mkdirs();
		// The trailing separator makes the prefix check exact, so an entry that resolves into a
		// sibling such as "target2" is not taken as inside "target".
		String dirPath = dir.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				// 不解压到目标目录之外
				if (!file.getCanonicalPath().startsWith(dirPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int len;
					// zis.read returns -1 at the end of the current entry, not at the end of the
					// whole archive.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
