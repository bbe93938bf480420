package net.zalvovan.crash.impl;

import java.io.File;

/**
 * Reads a text file: CrashFileUtils.readFile, with null in place of an unreadable or empty file.
 */
class TextFileReader {
    static String read(File file) {
        String text = CrashFileUtils.readFile(file);
        // An empty file and an unreadable one both give null.
        return text.isEmpty() ? null : text;
    }
}
