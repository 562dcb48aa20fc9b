package jcc.loglib.encrypt;

/**
 * The JDK's AES, named apart for TestImplementation's timing runs.
 */
public class SunJavaAES_Implementer extends WatneAES_Implementer {
    public String getImplementationType() { return "Sun"; }
}
