package com.uc.a.a.digest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The check of a downloaded player library against its expected MD5. */
public class FileMd5VerifierTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void matchesDigestInEitherCaseAndRejectsOthers() throws Exception {
        File file = folder.newFile("lib.zip");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // MD5("hello")
        assertTrue(FileMd5Verifier.verifyFile(file, "5d41402abc4b2a76b9719d911017c592"));
        assertTrue(FileMd5Verifier.verifyFile(file, " 5D41402ABC4B2A76B9719D911017C592 "));
        assertFalse(FileMd5Verifier.verifyFile(file, "5d41402abc4b2a76b9719d911017c593"));
        assertFalse(FileMd5Verifier.verifyFile(new File(folder.getRoot(), "missing"),
                "5d41402abc4b2a76b9719d911017c592"));
    }
}
