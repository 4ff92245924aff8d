package kd.wtc.wtbs.common.util;

import java.util.regex.Pattern;

/**
 * Regular-expression checks of user input.
 */
public final class RegexUtils {

    private static final String IDENTIFIER = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";

    private static final Pattern CLASS_PATH = Pattern.compile(IDENTIFIER + "(\\." + IDENTIFIER + ")*");

    private RegexUtils() {
    }

    /**
     * Whether the text is a Java fully-qualified class name: Java identifiers joined by single
     * dots, e.g. "com.a.Foo" (a lone identifier such as "Foo" also passes); null, empty text,
     * spaces, leading, trailing or doubled dots fail.
     */
    public static boolean checkClassPath(String classPath) {
        return classPath != null && CLASS_PATH.matcher(classPath).matches();
    }
}
