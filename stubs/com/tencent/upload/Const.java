// Working replacement for the Tencent cloud upload SDK (sends files to the app server): constants.
package com.tencent.upload;

public class Const {

    /** Kind of file a manager uploads. */
    public enum FileType {
        Photo
    }
}
