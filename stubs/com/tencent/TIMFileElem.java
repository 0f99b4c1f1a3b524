// Stand-in for the Tencent cloud IM SDK: message element naming a file; getFile reads the
// file at the element's path.
package com.tencent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void getFile(TIMValueCallBack<byte[]> callback) {
        if (path == null || path.isEmpty()) {
            callback.onError(TIMManager.ERR_INVALID_PARAM, "file element has no path");
            return;
        }
        byte[] bytes;
        try {
            // Reads the local file at path, where the real SDK downloads the file's bytes from the
            // IM service.
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            callback.onError(TIMManager.ERR_IO, "cannot read " + path + ": " + e);
            return;
        }
        callback.onSuccess(bytes);
    }
}
