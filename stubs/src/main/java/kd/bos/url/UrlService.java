// Stand-in for the host platform's UrlService: the download address of a stored file on this machine's server (setting attachment.server).
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlService {

    private UrlService() {
    }

    public static String getAttachmentFullUrl(String realPath) {
        return System.getProperty("attachment.server", "http://localhost:8080/ierp") + "/attachment/download.do?path="
            + URLEncoder.encode(realPath, StandardCharsets.UTF_8);
    }
}
