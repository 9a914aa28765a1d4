/*
 * Records uncaught exceptions to a log file, then hands them to the handler that was installed
 * before. That handler is captured at construction, so the instance must be created before it
 * replaces the default. Each crash appends the message, one line per stack frame and a dashed
 * separator to logcat.txt in ErrorHelper's log directory.
 */
package tv.ir.easymedia.iranseda;

import java.io.FileOutputStream;
import java.io.IOException;

public final class CrashLogger implements java.lang.Thread.UncaughtExceptionHandler {

    final App app;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger(App app) {
        this.app = app;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(ErrorHelper.getLogDirectory() + "/logcat.txt", true);
            // String.valueOf turns a null message into the text null.
            String message = String.valueOf(ex.getMessage());
            fileOutputStream.write(message.getBytes(), 0, message.getBytes().length);
            fileOutputStream.write("\n".getBytes(), 0, "\n".getBytes().length);
            StackTraceElement[] elements = ex.getStackTrace();
            for(int i = 0; i < elements.length; i++) {
                fileOutputStream.write(elements[i].toString().getBytes(), 0, elements[i].toString().getBytes().length);
                fileOutputStream.write("\n".getBytes(), 0, "\n".getBytes().length);
            }
            fileOutputStream.write("-----------------------------\n".getBytes(), 0, "-----------------------------\n".getBytes().length);
            fileOutputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        defaultHandler.uncaughtException(thread, ex);
    }

}
