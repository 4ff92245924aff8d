// Stand-in for the host platform's IPageCache: a page's string cache, shared by the view and its plug-ins.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
