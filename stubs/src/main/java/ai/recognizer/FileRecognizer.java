// Stand-in for the outside AI file recognizer: reads the file that the address's path names from the file store and reports, as JSON, whether it can be read, the lines it reads and the expected values it does not find.
package ai.recognizer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.FileServiceFactory;

public final class FileRecognizer {

    private FileRecognizer() {
    }

    /** {"readable": ..., "lines": [...], "missing": {label: value}} for the file; expected values are label to value. */
    public static String recognize(String fileUrl, Map<String, String> expected) {
        String path = URLDecoder.decode(fileUrl.substring(fileUrl.indexOf("path=") + "path=".length()), StandardCharsets.UTF_8);
        byte[] content = FileServiceFactory.getAttachmentFileService().read(path);
        String text = content == null ? "" : new String(content, StandardCharsets.UTF_8);
        boolean readable = !text.isBlank() && text.indexOf('\u0000') < 0 && text.indexOf('\uFFFD') < 0;
        List<String> lines = readable ? text.lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList()) : List.of();
        Map<String, String> missing = new LinkedHashMap<>();
        if (readable) {
            expected.forEach((label, value) -> {
                if (value != null && !text.contains(value)) {
                    missing.put(label, value);
                }
            });
        }
        JSONObject output = new JSONObject(true);
        output.put("readable", readable);
        output.put("lines", lines);
        output.put("missing", missing);
        return output.toJSONString();
    }
}
