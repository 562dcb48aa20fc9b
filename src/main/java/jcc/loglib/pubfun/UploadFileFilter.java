package jcc.loglib.pubfun;

/**
 * <p/>
 * 需要控制的文件上传过滤器
 */
public interface UploadFileFilter {
    /**
     * @param fileName 文件名
     * @return 是否接收文件
     */
    public boolean accept(String fileName);
}
