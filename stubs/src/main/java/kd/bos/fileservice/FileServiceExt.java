// Stand-in for the host platform's file service extension: maps a stored file's relative url to its path in the store.
package kd.bos.fileservice;

public class FileServiceExt {

    /** The path of the file in the store; the store here keeps files under their relative urls. */
    public String getRealPath(String relativeUrl) {
        return relativeUrl;
    }
}
