/*
 * Builds a zip archive of selected folders, encrypts it with DES into a .bak file, and reverses
 * both steps on restore; it also holds helpers that delete a directory tree. backupfile and
 * createbackupfile walk their folders through zipAllFiles, which names each entry by its path
 * minus a base-path prefix, then pass the finished zip to FileEncrpt. Uncompress calls FileDecrypt
 * to rebuild the zip inside the target directory and then extracts its entries beneath that
 * directory. FileEncrpt and FileDecrypt must get the same password and key, since the header and
 * every block are encrypted and decrypted with them. Failures come back as "", "false" or negative
 * codes rather than as exceptions.
 */
package jcc.loglib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DBBackupManager
{

    /**
     * 8000 * 128 = 1,024,000 bytes, used as the copy buffer when zipping and extracting; the
     * encryption chunk size is a separate 1024.
     */
    static final int BUFFER = 8000 * 128;
    public static final String DES = "DES";
    private static String userDir = System.getProperty("user.dir");//get current path

    public DBBackupManager()
    {
    }

    /**
     * Zips RunPath/Runable/var and RunPath/Runable/LogDB into backfilepath/DBBackup<yyyyMMdd>.zip,
     * encrypts it to a .bak file and deletes the plain zip. It returns the .bak path, or "" when
     * the backup directory can't be created, the path names a file, zipping throws, or encryption
     * fails.
     */
    public static String backupfile(String backfilepath, String RunPath, String sPwd, String sKey)
    {
        String folders[] = new String[2];
        folders[0] = RunPath + File.separator + "Runable" + File.separator + "var";
        folders[1] = RunPath + File.separator + "Runable" + File.separator + "LogDB";

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd");
        String date = simpledateformat.format(calendar.getTime());
        // Ends with a separator, so stripping it from file paths leaves entry names that begin
        // with "var/" or "LogDB/".
        String runableDir = RunPath + File.separator + "Runable" + File.separator;
        String zipPath = backfilepath + File.separator + "DBBackup" + date + ".zip";
        

        try
        {
            File file = new File(backfilepath);
            // backfilepath must end up as a directory: it is created when missing and refused when
            // it is an ordinary file.
            if(!file.exists())
            {
                if(!file.mkdirs())
                {
                    return "";
                }
            }else{
                if(file.isDirectory())
                {
                    
                }else{
                    return "";
                }
            }
            // The name ends in eight date digits plus ".zip", which is exactly the slice
            // FileEncrpt takes as its header text. A second run on the same day truncates the
            // earlier zip.
            ZipOutputStream zipoutputstream = new ZipOutputStream(new FileOutputStream(zipPath));
            zipoutputstream.setLevel(Deflater.DEFAULT_COMPRESSION);
            for(int i = 0; i < folders.length; i++)
            {
                zipAllFiles(new File(folders[i]), zipoutputstream, runableDir);
            }

            zipoutputstream.close();
        }
        catch(Exception exception)
        {
            return "";
        }
        // Runs only after the zip stream is closed, so the whole archive, central directory
        // included, is on disk before it is read.
        String bakPath = FileEncrpt(zipPath, sPwd, sKey);
        try
        {
            File file1 = new File(zipPath);
            // The plain zip is removed whether or not encryption succeeded, and delete failures
            // are ignored.
            file1.delete();
        }
        catch(Exception e) { }
        return bakPath;
    }

    /**
     * Same as backupfile, but the caller supplies the folders, zip path and base path, and the
     * plain zip is kept beside the .bak. The zip's file name needs at least 12 characters, or
     * FileEncrpt's substring throws and "" is returned.
     */
    public static String createbackupfile(String folders[], String zipPath, String basePath, String pwd, String key)
    {
        try
        {
            ZipOutputStream zipoutputstream = new ZipOutputStream(new FileOutputStream(zipPath));
            zipoutputstream.setLevel(Deflater.DEFAULT_COMPRESSION);
            for(int i = 0; i < folders.length; i++)
            {
                zipAllFiles(new File(folders[i]), zipoutputstream, basePath);
            }

            zipoutputstream.close();
        }
        catch (FileNotFoundException ex){
            ex.printStackTrace();
            return "";
        }
        catch (IOException ex){
            ex.printStackTrace();
            return "";
        }
        return FileEncrpt(zipPath, pwd, key);
    }

    /**
     * Recurses through directories and adds each file as one entry. A path that is neither a
     * directory nor a readable file only prints its exception, so a missing folder adds nothing
     * and the walk goes on.
     */
    private static void zipAllFiles(File file, ZipOutputStream zipoutputstream, String basePath)
    {
        if(file.isDirectory())
        {
            String names[] = file.list();
            for(int i = 0; i < names.length; i++)
            {
                zipAllFiles(new File(file, names[i]), zipoutputstream, basePath);
            }

        } else{
            byte buffer[] = new byte[BUFFER];
            try {
                FileInputStream fileinputstream = new FileInputStream(file.getPath());
                // Cuts basePath.length() characters regardless of content, so basePath must be a
                // prefix of every path. For example, base "/r/Runable/" and file
                // "/r/Runable/var/a.db" give entry "var/a.db".
                String filename = file.getPath().substring(basePath.length());
                ZipEntry ze = new ZipEntry(filename.replace(File.separatorChar, '/'));
                zipoutputstream.putNextEntry(ze);
                int len;
                while((len = fileinputstream.read(buffer)) > 0) { 
                    zipoutputstream.write(buffer, 0, len); 
                }
                zipoutputstream.closeEntry();
                fileinputstream.close();
            }catch (FileNotFoundException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Decrypts backupPath into a zip placed in s1, extracts it into s1 and deletes the decrypted
     * zip. It returns 1 on success, -2 when FileDecrypt reports "false" (header mismatch or any
     * decryption error), and -1 on an IOException during extraction.
     */
    public static int Uncompress(String backupPath, String s1, String pwd, String key) {
        try{
            String unfilepath = s1;

            s1 = FileDecrypt(backupPath, s1, pwd, key);
            if(s1.equals("false"))
                return -2;

            File inputFile = new File(s1);
            File destFile = new File(unfilepath);
            // A trailing separator is added so that the prefix test below cannot accept a sibling
            // such as "/out2" for the destination "/out".
            String destPath = destFile.getCanonicalPath();
            if (!destPath.endsWith(File.separator)) {
                destPath = destPath + File.separator;
            }
            ZipFile zipFile = new ZipFile(inputFile, ZipFile.OPEN_READ);
            Enumeration en = zipFile.entries(); 
            while(en.hasMoreElements()) {
                ZipEntry ze = (ZipEntry)en.nextElement();
                String outputFilePath = ze.getName();
                System.out.println("Extracting: " + ze);
                File decFile = new File(destFile, outputFilePath);
                String decPath = decFile.getCanonicalPath();
                // Entries whose canonical path resolves outside the destination are skipped. The
                // second test lets through an entry that resolves to the destination itself.
                if (!decPath.startsWith(destPath) && !(decPath + File.separator).equals(destPath)) {
                    continue;
                }
                File parentFile = decFile.getParentFile();
                // Directory entries write nothing themselves; their folders come into being when
                // the parents of their files are created.
                parentFile.mkdirs();
                if (!ze.isDirectory()) {
                    BufferedInputStream  bis = new BufferedInputStream(zipFile.getInputStream(ze)); 
                    int size;
                    byte[] buffer = new byte[BUFFER]; 
                    FileOutputStream fos = new FileOutputStream(decFile); 
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length); 
                    while ((size = bis.read(buffer, 0, buffer.length)) != -1) {  
                        bos.write(buffer, 0, size); 
                    }
                   
                    bos.flush();  
                    bos.close(); 
                    bis.close();
                }
            }

        zipFile.close();
        // The decrypted zip is removed only on success; after an IOException it stays in s1.
        inputFile.delete();

        }catch(IOException ex){
            ex.printStackTrace();
            return -1;
        }
        return 1;
    }
    
    /**
     * Empties the folder first, because File.delete does not remove a non-empty directory; any
     * failure is only printed.
     */
    public static void delFolder(String folderPath) {  
        try {  
            delAllFile(folderPath); 
            File myFilePath = new File(folderPath);  
            myFilePath.delete(); 
        }catch (Exception e) {  
            System.out.println(""); 
            e.printStackTrace();   
        } 
   }        

    /**
     * Does nothing for a missing path or a plain file. Otherwise it deletes each file and, for
     * each subdirectory, recurses and then removes it through delFolder, which empties it once
     * more before deleting.
     */
    public static void delAllFile(String path) {  
        File file;
        File temp =null;
        file = new File(path);
        if(!file.exists()){  
            return;
        }
        if(!file.isDirectory()){  
            return;
        }
        String[] tempList = file.list();
                
        for(int i=0; i< tempList.length; i++){  
            // Joins names without doubling a separator that the caller already supplied.
            if(path.endsWith(File.separator)){  
                temp = new File(path+tempList[i]);
            }
            else{  
                temp = new File(path+File.separator+tempList[i]);
            }
            if(temp.isFile()){  
                temp.delete();
            }
            if(temp.isDirectory()){  
                delAllFile(path+File.separator+tempList[i]);
                delFolder(path+File.separator+tempList[i]);
            }  
        }
    }
    
    // pads with spaces or truncates to exactly len characters
    private static String fixString(int len, String s) {
        String ss = "";
        
        // For example, key "abc" with len 8 becomes "abc" followed by five spaces, and a
        // 20-character password with len 16 keeps its first 16 characters. The key therefore
        // yields the 8 bytes DESKeySpec needs when its characters are single-byte.
        int sLen = s.length();
        if(sLen <= len) {
            for(int j = 0; j < sLen; j++) {
                ss += s.charAt(j);
            }
            for(int j = 0; j < (len - sLen); j++) {
                ss += " ";
            }
        } else {
            for(int j = 0; j < len; j++) {
                ss += s.charAt(j);
            }
        }
        return ss;
    }
    
    /**
     * Writes <zip name minus ".zip">.bak next to the zip. The file starts with a header, eight
     * characters of the file name encrypted under the padded password, followed by each 1024-byte
     * chunk of the zip encrypted on its own under the padded key. DESKeySpec reads only the first
     * 8 bytes of the password, so its later characters have no effect. Returns the .bak path, or
     * "" on any exception.
     */
    public static String FileEncrpt(String zipPath, String pwd, String key) {
        key = fixString(8, key);
        pwd = fixString(16, pwd);
        byte[] skey = key.getBytes();
        byte buff[] = new byte[1024];
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipPath);
            // Replaces the last four characters, whatever they are, with ".bak".
            String bakPath = zipPath.substring(0, zipPath.length() - 4) + ".bak";
            fos = new FileOutputStream(bakPath);
            String fileName = new File(zipPath).getName();
            String timestamp = fileName.substring(fileName.length() - 12, fileName.length() - 4);
            byte[] vi = pwd.getBytes();
            // header: 8 characters of the file name, checked again on decryption
            byte[] encryttimeStamp = encrypt(timestamp.getBytes(), vi);
            
            System.out.println("Encryt length is :" + encryttimeStamp.length);
            fos.write(encryttimeStamp);
            int len;
            while((len = fis.read(buff)) != -1){
                // A short final read is copied so that only its len bytes are encrypted.
                // FileDecrypt splits the body into 1032-byte pieces, which matches each full
                // 1024-byte chunk; a final chunk of 300 bytes becomes 304.
                if(len < 1024){
                    byte[] buffSmall = new byte[len];
                    for(int i=0; i<buffSmall.length; i++){
                        buffSmall[i] = buff[i];
                    }
                    fos.write(encrypt(buffSmall, skey));
                }else{
                    fos.write(encrypt(buff, skey));
                }
            }
            fis.close();
            fos.close();
            return bakPath;
        } catch(Exception e) {
            e.printStackTrace();
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception ex) {
                    
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ex) {
                    
                }
            return "";
        }
    }
    
    /**
     * Rebuilds the zip as destDir/<bak name minus extension>.zip and returns its path. It returns
     * "false" when the decrypted 16-byte header differs from the eight name characters, or on any
     * exception, such as a bad-padding error from a wrong key. The output file is created before
     * the header is checked.
     */
    public static String FileDecrypt(String bakPath, String destDir, String pwd, String key) {
        key = fixString(8, key);
        pwd = fixString(16, pwd);
        byte[] skey = key.getBytes();
        // each encrypted 1024-byte block grows by 8 bytes of padding
        byte buff[] = new byte[1024 + 8];
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(bakPath);
            String fileName = new File(bakPath).getName();
            String timestamp = fileName.substring(fileName.length() - 12, fileName.length() - 4);
            byte[] decryttimebuff = new byte[16];
            byte[] vi = pwd.getBytes();

            String zipPath = destDir + File.separator + fileName.substring(0, fileName.length() - 4) + ".zip";
            fos = new FileOutputStream(zipPath);

            int len;
            // An empty .bak file skips the header check and produces an empty zip.
            if((len = fis.read(decryttimebuff)) != -1) {
                byte[] vtimeStamp = decrypt(decryttimebuff, vi);
                if(!(new String(vtimeStamp)).equals(timestamp)) 
                    return "false";
            }
            // Each full 1032-byte read decrypts back to 1024 bytes; the last, shorter read is
            // decrypted alone.
            while((len = fis.read(buff)) != -1){
                byte[] decryptbyte;
                if(len < 1024+8){
                    byte[] buffSmall = new byte[len];
                    for(int i=0; i<buffSmall.length; i++){
                        buffSmall[i] = buff[i];
                    }
                    decryptbyte = decrypt(buffSmall, skey);
                    fos.write(decryptbyte);
                }else{
                    decryptbyte = decrypt(buff, skey);
                    fos.write(decryptbyte);
                }
            }
            fis.close();
            fos.close();
            return zipPath;
        } catch(Exception e) {
            e.printStackTrace();
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception ex) {
                    
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ex) {
                    
                }
            return "false";
        }
    }

    /**
     * Parses the first argument as an int, defaulting to 0, and prints it; a non-numeric argument
     * throws NumberFormatException.
     */
    public static void main(String args[]) {
        String name = args.length > 0 ? args[0] : "0";
        int l = Integer.parseInt(name);
        System.out.println(l);
    }


    /**
     * Builds a DES key from the first 8 bytes of key on every call; fewer than 8 bytes throw
     * InvalidKeyException. With the standard provider's default DES/ECB/PKCS5Padding, the output
     * length rounds up to the next multiple of 8 and adds a full block when the input is already a
     * multiple, so 8 → 16 and 1024 → 1032.
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }


    /**
     * Mirrors encrypt. The input length must be a multiple of 8 and the padding must check out,
     * otherwise it throws, which the callers turn into "false".
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

}
