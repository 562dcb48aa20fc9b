package jcc.loglib.encrypt;

/**
 * Nanosecond timings of one TestImplementation trial.
 */
public class ImplementationTimer {
    private long objectCreationTime;
    private long parameterSettingTime;
    private long keyGenerationTime;
    private long ivGenerationTime;
    private long encryptionTime;
    private long decryptionTime;
    private long totalTestTime;

    public long getObjectCreationTime() { return objectCreationTime; }
    public void setObjectCreationTime(long t) { objectCreationTime = t; }
    public long getParameterSettingTime() { return parameterSettingTime; }
    public void setParameterSettingTime(long t) { parameterSettingTime = t; }
    public long getKeyGenerationTime() { return keyGenerationTime; }
    public void setKeyGenerationTime(long t) { keyGenerationTime = t; }
    public long getIVGenerationTime() { return ivGenerationTime; }
    public void setIVGenerationTime(long t) { ivGenerationTime = t; }
    public long getEncryptionTime() { return encryptionTime; }
    public void setEncryptionTime(long t) { encryptionTime = t; }
    public long getDecryptionTime() { return decryptionTime; }
    public void setDecryptionTime(long t) { decryptionTime = t; }
    public long getTotalTestTime() { return totalTestTime; }
    public void setTotalTestTime(long t) { totalTestTime = t; }
}
