package jcc.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers of the database and firmware exchange. Entries are written by TaskWorker.zipAllFiles
 * and unpacked by TaskWorker.Uncompress.
 */
public class MyZipTool {

    private static String userDir = System.getProperty("user.dir");

    /**
     * Zips the contents of each folder (or the file itself) with names relative to that path, so a
     * Derby folder unpacks straight into the target database folder.
     */
    public static boolean Compresskillpath(String zipname, String[] paths) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipname));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            for (int i = 0; i < paths.length; i++) {
                File f = new File(paths[i]);
                String offset = f.isDirectory() ? f.getPath() + File.separator : f.getParent() + File.separator;
                TaskWorker.zipAllFiles(f, out, offset);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Zips each file or folder under its own name (the leading path is dropped).
     */
    public static boolean testcp(String zipname, String[] files) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipname));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            for (int i = 0; i < files.length; i++) {
                File f = new File(files[i]);
                TaskWorker.zipAllFiles(f, out, f.getParent() + File.separator);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Packs temp/4MDB.zip and temp/ldapdb.ldif with their "temp/" prefix; importdata unpacks the
     * archive in the working directory.
     */
    public static boolean Compress4MDB(String zipname) {
        return compressTemp(zipname, new String[] {TaskInformation.DERBY4M_FILENAME, TaskInformation.LDAP_FILENAME});
    }

    /**
     * Older exchange format: the CSV exports and the LDIF file from temp/.
     */
    public static boolean Compress(String zipname) {
        return compressTemp(zipname, new String[] {TaskInformation.DERBY_FILENAME, TaskInformation.DEVLOG_FILENAME,
                TaskInformation.SESSIONHISTORY_FILENAME, TaskInformation.TASK_FILENAME, TaskInformation.APPF_FILENAME,
                TaskInformation.LDAP_FILENAME});
    }

    public static boolean Uncompress(String zipname, String dir) {
        return TaskWorker.Uncompress(zipname, dir) > 0;
    }

    private static boolean compressTemp(String zipname, String[] names) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipname));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            for (int i = 0; i < names.length; i++) {
                File f = new File(userDir + File.separator + "temp" + File.separator + names[i]);
                if (f.exists())
                    TaskWorker.zipAllFiles(f, out, userDir + File.separator);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
