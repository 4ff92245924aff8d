// Stand-in for the host platform's ResManager: returns the given text with its arguments put in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    /** The text for the resource id; "{0}" and "%s" placeholders take the arguments. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%") ? String.format(text, args) : MessageFormat.format(text.replace("'", "''"), args);
    }
}
