// Working replacement for the Tencent cloud upload SDK (sends files to the app server): an uploaded file.
package com.tencent.upload.task.data;

public class FileInfo {

    /** Address where the server serves the file. */
    public String url;
}
