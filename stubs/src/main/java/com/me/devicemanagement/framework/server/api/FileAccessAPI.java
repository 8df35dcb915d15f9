/* Stands in for the host's file access: the local file system. */
package com.me.devicemanagement.framework.server.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileAccessAPI {
    public InputStream readFile(String path) throws IOException {
        return Files.newInputStream(Paths.get(path));
    }

    public long getFileSize(String path) throws IOException {
        return Files.size(Paths.get(path));
    }

    public boolean isFileExists(String path) {
        return Files.exists(Paths.get(path));
    }

    public void createDirectory(String path) throws IOException {
        Files.createDirectories(Paths.get(path));
    }

    public void copyFile(String source, String target) throws IOException {
        Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
    }
}
