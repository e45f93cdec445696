/*
 * Renders a throwable's full printed stack trace, causes included, into a String through an
 * in-memory writer.
 */
package enhance.launchutil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

    public static String getStackTraceString(Throwable t) {

        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result, true);
        // t must not be null.
        t.printStackTrace(printWriter);

        return result.getBuffer().toString();
    }
}
