/*
 * Adapts SMB files to the Container contract used to walk a share as a tree: directories yield
 * their listing, narrowed by the optional filter, and files yield no children. Names are given
 * only for SmbFile values, and any failure while naming is printed and turned into an empty
 * string.
 */
package jcc.loglib.utility;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class SmbFileContainer implements Container{
    /**
     * When null, getChilds lists everything, but getNodeName returns an empty string for every
     * file.
     */
    private SmbFileFilter filter;
    
    public SmbFileContainer(){
    }
    
    public SmbFileContainer(SmbFileFilter filter){
        this.filter = filter;
    }
    
    public String getNodeName(Object value){
        try{
            if(value instanceof SmbFile){
                SmbFile smbFile = (SmbFile)value;
                
                // only files accepted by a filter get a name
                if(filter != null){
                    if(filter.accept(smbFile)){
                        return smbFile.getName();
                    }else{
                        return "";
                    }
                }
                return "";
            }else{
                return "";
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * 如果是文件，返回空数组，表明该节点无子节点
     * @param obj Object
     * @throws jcifs.smb.SmbAuthException
     * @throws jcifs.smb.SmbException
     * @throws Exception
     * @return Object[]
     */
    public Object[] getChilds(Object obj) throws jcifs.smb.SmbAuthException, jcifs.smb.SmbException, Exception{
        try{
            if(obj instanceof jcifs.smb.SmbFile){
                SmbFile smbfile = (SmbFile)obj;
                
                // Files end the recursion with an empty array rather than null.
                if(smbfile.isFile()){
                    return new Object[0];
                }else{
                    if(filter == null){
                        return smbfile.listFiles();
                    }else{
                        return smbfile.listFiles(filter);
                    }
                }
            }
        }catch(jcifs.smb.SmbAuthException smbAuthEx){
            // Each exception is printed and rethrown unchanged, so the caller decides;
            // Tree.getTree treats any of them as a leaf.
            smbAuthEx.printStackTrace();
            throw smbAuthEx;
        }catch(jcifs.smb.SmbException smbEx){
            smbEx.printStackTrace();
            throw smbEx;
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }
        // Reached only when obj is not an SmbFile, null included.
        throw new IllegalArgumentException("Required   param   type   is   jcifs.smb.SmbFile.");
    }
}
