// Stand-in for the host platform's FileService: the file store, kept in memory (path to content).
package kd.bos.fileservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public FileServiceExt getFileServiceExt() {
        return new FileServiceExt();
    }

    /** Stand-in runtime: stores a file under the path. */
    public void write(String path, byte[] content) {
        files.put(path, content);
    }

    /** Stand-in runtime: the content stored under the path; null when there is none. */
    public byte[] read(String path) {
        return files.get(path);
    }

    /** Stand-in runtime: removes the file and gives its content; null when there was none. */
    public byte[] remove(String path) {
        return files.remove(path);
    }
}
