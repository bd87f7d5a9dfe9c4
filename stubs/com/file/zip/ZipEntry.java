// Stand-in for com.file.zip.ZipEntry (a zip library with a chosen name charset, not served): one entry of a
// com.file.zip.ZipFile, backed by java.util.zip.
package com.file.zip;

public class ZipEntry {

    final java.util.zip.ZipEntry entry;

    ZipEntry(java.util.zip.ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }
}
