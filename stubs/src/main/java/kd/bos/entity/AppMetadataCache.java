// Stand-in for the host platform's AppMetadataCache: the metadata of an app; here an app's id is its number.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
