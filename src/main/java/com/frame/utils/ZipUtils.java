/*
 * Extracts a zip archive into a directory, dropping macOS metadata entries and any entry whose
 * path would land outside the target. Entries are enumerated with a ZipInputStream while their
 * bytes are read through a ZipFile opened on the same file. Both close when the method returns.
 */
package com.frame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Matched anywhere in an entry name, so a nested folder/__MACOSX/x is skipped too.
     */
    private static final String MAC_IGNORE = "__MACOSX/";

    /**
     * 解压缩文件到指定目录，跳过mac压缩软件生成的__MACOSX文件
     *
     * @param file
     * @param outputDir
     * @return false when the archive could not be read or written out
     */
    public static boolean upZipFile(File file, String outputDir) {
        try (ZipFile zipFile = new ZipFile(file);
             ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {
            // The canonical target plus a trailing separator, so the prefix test below cannot
            // match a sibling such as out2 when the target is out.
            String outputPath = new File(outputDir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (fileName != null && fileName.contains(MAC_IGNORE)) {
                    // ignoring files from Mac OS
                    continue;
                }
                // Example: target /data/out and entry ../evil.txt resolve to /data/evil.txt, which
                // lacks the /data/out/ prefix and is skipped.
                File entryFile = new File(outputDir + File.separator + fileName);
                // 跳过解压到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(outputPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    //父目录不存在时先创建
                    if (entryFile.getParentFile() != null && !entryFile.getParentFile().exists()) {
                        entryFile.getParentFile().mkdirs();
                    }
                    byte[] buffer = new byte[1024];
                    try (OutputStream outputStream = new FileOutputStream(entryFile);
                         InputStream input = zipFile.getInputStream(zipEntry)) {
                        int length;
                        while ((length = input.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                }
            }
            // Any exception ends extraction with false; files already written stay on disk.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
