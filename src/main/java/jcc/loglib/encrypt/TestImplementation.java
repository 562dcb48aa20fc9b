/*
 * Benchmarks an AES implementation by running repeated encrypt-then-decrypt trials, timing each
 * phase in nanoseconds, and reporting every sample with its average. The constructor stores the
 * test settings and asks the user for a log file through a shared Swing dialog. doTest must run
 * before writeResults, because writeResults reads one ImplementationTimer per trial from
 * resultTimes. Each trial builds a fresh implementer of the same class as the configured runner
 * and applies the stored key size, mode, padding, text and optional key or IV. writeResults writes
 * to the chosen file and prints the report to standard output if that write throws.
 */
package jcc.loglib.encrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.swing.JFileChooser;

public class TestImplementation {
    /**
     * Only SUN and WATNE are reachable from doTest; the runner's class decides which one, and any
     * other class ends the test early.
     */
    private enum ImplementationType {
        SUN,
        WATNE,
        BOUNCY_CASTLE;
    }

    /**
     * Static, so every instance shares one chooser and any state it keeps between dialogs, such as
     * the last browsed directory.
     */
    public static JFileChooser logFileChooser = new JFileChooser();

    private AES_Implementable runner;
    private KeySize keySize;
    private Padding padding;
    private String plainText;

    private boolean generatingKey;
    private byte[] key;

    private Mode mode;

    private boolean generatingIv;
    private byte[] iv;

    private int numTrials;
    private File logFile;
    /**
     * One entry per trial, indexed by trial number; an entry is filled only when its trial
     * finishes without an exception.
     */
    private ImplementationTimer[] resultTimes;

    public File getLogFile() { return logFile; }
    public void setLogFile(File logFile) { this.logFile = logFile; }

    public int getNumTrials() { return numTrials; }
    /**
     * Clamps to at least 1, so 0 or -3 becomes 1 and the averages in writeResults have a non-zero
     * divisor.
     */
    public void setNumTrials(int numTrials) { this.numTrials = Math.max(1, numTrials); }

    public ImplementationTimer[] getResultTimes() { return resultTimes; }
    public void setResultTimes(ImplementationTimer[] resultTimes) { this.resultTimes = resultTimes; }

    public AES_Implementable getRunner() { return runner; }
    public void setRunner(AES_Implementable runner) { this.runner = runner; }

    public boolean isGeneratingKey() { return generatingKey; }
    public void setGeneratingKey(boolean generatingKey) { this.generatingKey = generatingKey; }

    public byte[] getKey() { return key; }
    public void setKey(byte[] key) { this.key = key; }

    public KeySize getKeySize() { return keySize; }
    public void setKeySize(KeySize keySize) { this.keySize = keySize; }

    public Padding getPadding() { return padding; }
    public void setPadding(Padding padding) { this.padding = padding; }

    public String getPlainText() { return plainText; }
    public void setPlainText(String plainText) { this.plainText = plainText; }

    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }

    public boolean isGeneratingIv() { return generatingIv; }
    public void setGeneratingIv(boolean generatingIv) { this.generatingIv = generatingIv; }

    public byte[] getIv() { return iv; }
    public void setIv(byte[] iv) { this.iv = iv; }

    /**
     * Key and IV arguments are kept only when they will be used: the key only when none is
     * generated, the IV only in CBC mode without generation. The save dialog is modal, so
     * construction blocks until the user answers it.
     */
    public TestImplementation(
            AES_Implementable runner,
            int numTrials,
            KeySize keySize,
            Mode mode,
            Padding padding,
            String plainText,
            boolean generatingKey,
            byte[] key,
            boolean generatingIv,
            byte[] iv) {
        
        this.setRunner(runner);
        this.setNumTrials(numTrials);
        // Sized from the raw argument rather than the clamped count; doTest reallocates it from
        // the clamped value before any trial runs.
        this.setResultTimes(new ImplementationTimer[numTrials]);

        this.setPlainText(plainText);

        this.setKeySize(keySize);

        this.setMode(mode);
        this.setPadding(padding);

        this.setGeneratingKey(generatingKey);
        if (!generatingKey)
            this.setKey(key);

        // IV generation applies only to CBC; in any other mode the flag is forced false, so main's
        // ECB test with generatingIv true records no IV time.
        this.setGeneratingIv(this.mode.equals(Mode.CBC) && generatingIv);
        if (this.mode.equals(Mode.CBC) && !isGeneratingIv())
            this.setIv(iv);

        JFileChooser fc = TestImplementation.logFileChooser;
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int fileSelectionResult =
                fc.showDialog(null, "Save Test Log As...");
        // On cancel or error the log file keeps its previous value, which is null for a new
        // object.
        if (fileSelectionResult == JFileChooser.APPROVE_OPTION)
            this.setLogFile(fc.getSelectedFile());
    }

    public void doTest() {
        SecretKey key = null;
        AlgorithmParameterSpec algParams = null;

        // The configured runner serves only as a template: its class picks which implementer type
        // each trial creates.
        ImplementationType runningType;
        if (this.getRunner() instanceof SunJavaAES_Implementer)
            runningType = ImplementationType.SUN;
        else if (this.getRunner() instanceof WatneAES_Implementer)
            runningType = ImplementationType.WATNE;
        else {
            System.out.println(
                    this.runner.getClass().getName() + " is not supported for testing at this time.");
            return;
        }

        // Replaced on every call, so results from an earlier run are discarded.
        this.resultTimes = new ImplementationTimer[this.numTrials];
        long testBeginTime, objectCreatedTime, parametersSetTime, keyGeneratedTime, ivStartTime, ivGeneratedTime,
                encryptionStartTime, encrytionDoneTime, decryptionDoneTime;

        for (int i = 0; i < this.numTrials; i++) {
            testBeginTime = System.nanoTime();
            AES_Implementable testRunner;
            // A new object per trial means no instance state from one trial reaches the next, and
            // its construction cost is part of what is timed; the default branch cannot be reached
            // because runningType is only SUN or WATNE.
            switch (runningType) {
                case SUN:
                    testRunner = new SunJavaAES_Implementer();
                    break;
    
                case WATNE:
                    testRunner = new WatneAES_Implementer();
                    break;
    
                default:
                    System.out.println(this.runner.getClass().getName()
                                        + " is not supported for testing at this time.");
                    return;
            }
            // Each phase's duration is the gap between two timestamps; for example
            // objectCreatedTime - testBeginTime becomes the object creation time.
            objectCreatedTime = System.nanoTime();

            testRunner.setKeySize(keySize);
            testRunner.setMode(mode);
            testRunner.setPadding(padding);

            try {
                testRunner.setPlainText(plainText);

                if (!this.isGeneratingKey())
                    testRunner.setKey(this.key);

                if (this.mode.equals(Mode.CBC) && !this.isGeneratingIv())
                    testRunner.setInitializationVector(getIv());

                parametersSetTime = System.nanoTime();
                // Defaults to parametersSetTime so the key phase has zero width when no key is
                // generated; the timer records it only when generating.
                keyGeneratedTime = parametersSetTime;
                if (this.generatingKey) {
                    testRunner.generateKey();
                    keyGeneratedTime = System.nanoTime();
                }
        
                // Taken after the key phase, so IV timing excludes key generation; small gaps
                // between stamps still count toward the total.
                ivStartTime = System.nanoTime();
                ivGeneratedTime = ivStartTime;
                if (this.generatingIv) {
                    testRunner.generateInitializationVector();
                    ivGeneratedTime = System.nanoTime();
                }

                encryptionStartTime = System.nanoTime();
                testRunner.encrypt();
                encrytionDoneTime = System.nanoTime();

                // Decryption time is measured from encrytionDoneTime, with no separate start
                // stamp.
                testRunner.decrypt();
                decryptionDoneTime = System.nanoTime();

                // The timer is created only after both operations succeed; a trial that throws
                // leaves its slot null and the loop moves on.
                this.resultTimes[i] = new ImplementationTimer();
                ImplementationTimer resultTime = this.resultTimes[i];
                resultTime.setObjectCreationTime(objectCreatedTime - testBeginTime);
                resultTime.setParameterSettingTime(parametersSetTime - objectCreatedTime);
                if (this.isGeneratingKey())
                    resultTime.setKeyGenerationTime(keyGeneratedTime - parametersSetTime);
                if (this.isGeneratingIv())
                    resultTime.setIVGenerationTime(ivGeneratedTime - ivStartTime);
                resultTime.setEncryptionTime(encrytionDoneTime - encryptionStartTime);
                resultTime.setDecryptionTime(decryptionDoneTime - encrytionDoneTime);
                // Spans the whole trial, from before object creation to the end of decryption,
                // including the time between measured phases.
                resultTime.setTotalTestTime(decryptionDoneTime - testBeginTime);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each section lists every trial's value, then an integer average that truncates: samples 10
     * and 11 give a total of 21 and an average of 10. The key and IV sections appear only when
     * those were generated.
     */
    public void writeResults() {
        long total;
        // falls back to the console when the log file cannot be written
        boolean writeToShell = false;

        try {
            // Opens the file chosen in the constructor; any exception during the write, not only a
            // missing file, switches to the console output below, which restarts the report from
            // its header.
            PrintWriter out = new PrintWriter(this.getLogFile());

            out.printf("Results for " + this.getRunner().getImplementationType() + ":\n");
            total = 0;
            out.printf("Object creation time (ns):\n");
            for (int i = 0; i < this.getNumTrials(); i++) {
                out.printf("%d ", this.getResultTimes()[i].getObjectCreationTime());
                total += this.getResultTimes()[i].getObjectCreationTime();
            }
            out.printf(" Avg: %d\n",  total / this.getNumTrials());

            out.printf("Parameter setting time:\n");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                out.printf("%d ", this.getResultTimes()[i].getParameterSettingTime());
                total += this.getResultTimes()[i].getParameterSettingTime();
            }
            out.printf(" Avg: %d\n", total / this.getNumTrials());

            if (this.isGeneratingKey()) {
                out.printf("Key generation time (ns):\n");
                total = 0;
                for (int i = 0; i < this.getNumTrials(); i++) {
                    out.printf("%d ", this.getResultTimes()[i].getKeyGenerationTime());
                    total += this.getResultTimes()[i].getKeyGenerationTime();
                }
                out.printf(" Avg: %d\n", total / this.getNumTrials());
            }

            if (this.isGeneratingIv()) {
                out.printf("IV generation time (ns):\n");
                total = 0;
                for (int i = 0; i < this.getNumTrials(); i++) {
                    out.printf("%d ", this.getResultTimes()[i].getIVGenerationTime());
                    total += this.getResultTimes()[i].getIVGenerationTime();
                }
                out.printf(" Avg: %d\n", total / this.getNumTrials());
            }

            out.printf("Encryption time (ns):\n");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                out.printf("%d ", this.getResultTimes()[i].getEncryptionTime());
                total += this.getResultTimes()[i].getEncryptionTime();
            }
            out.printf(" Avg: %d\n", total / this.getNumTrials());

            out.printf("Decryption time (ns):\n");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                out.printf("%d ", this.getResultTimes()[i].getDecryptionTime());
                total += this.getResultTimes()[i].getDecryptionTime();
            }
            out.printf(" Avg: %d\n", total / this.getNumTrials());

            out.printf("Total time (ns):\n");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                out.printf("%d ", this.getResultTimes()[i].getTotalTestTime());
                total += this.getResultTimes()[i].getTotalTestTime();
            }
            out.printf(" Avg: %d\n", total / this.getNumTrials());

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writeToShell = true;
        } catch (Exception e) {
            writeToShell = true;
        }

        // The console report uses the same averaging, with each value prefixed by a space instead
        // of followed by one.
        if (writeToShell) {
            System.out.println("Results for " + this.getRunner().getImplementationType() + ":");
            total = 0;
            System.out.println("Object creation time (ns):");
            for (int i = 0; i < this.getNumTrials(); i++) {
                System.out.print(" " + this.getResultTimes()[i].getObjectCreationTime());
                total += this.getResultTimes()[i].getObjectCreationTime();
            }
            System.out.println(" Avg: " + total / this.getNumTrials());

            System.out.println("Parameter setting time:");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                System.out.print(" " + this.getResultTimes()[i].getParameterSettingTime());
                total += this.getResultTimes()[i].getParameterSettingTime();
            }
            System.out.println(" Avg: " + total / this.getNumTrials());

            if (this.isGeneratingKey()) {
                System.out.println("Key generation time (ns):");
                total = 0;
                for (int i = 0; i < this.getNumTrials(); i++) {
                    System.out.print(" " + this.getResultTimes()[i].getKeyGenerationTime());
                    total += this.getResultTimes()[i].getKeyGenerationTime();
                }
                System.out.println(" Avg: " + total / this.getNumTrials());
            }

            System.out.println("Encryption time (ns):");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                System.out.print(" " + this.getResultTimes()[i].getEncryptionTime());
                total += this.getResultTimes()[i].getEncryptionTime();
            }
            System.out.println(" Avg: " + total / this.getNumTrials());

            System.out.println("Decryption time (ns):");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                System.out.print(" " + this.getResultTimes()[i].getDecryptionTime());
                total += this.getResultTimes()[i].getDecryptionTime();
            }
            System.out.println(" Avg: " + total / this.getNumTrials());

            System.out.println("Total time (ns):");
            total = 0;
            for (int i = 0; i < this.getNumTrials(); i++) {
                System.out.print(" " + this.getResultTimes()[i].getTotalTestTime());
                total += this.getResultTimes()[i].getTotalTestTime();
            }
            System.out.println(" Avg: " + total / this.getNumTrials());
        }
    }

    /**
     * Sample run: five trials of the Sun implementer with a generated 128-bit key in ECB mode and
     * PKCS5 padding; the IV flag is dropped because the mode is not CBC.
     */
    public static void main(String[] args) {
        TestImplementation test =
            new TestImplementation(
                    new SunJavaAES_Implementer(),
                    5,
                    KeySize.BITS128,
                    Mode.ECB,
                    Padding.PKCS5PADDING,
                    "This is a test.  This is only a test.",
                    true,
                    null,
                    true,
                    null);
        test.doTest();
        test.writeResults();
    }
}
