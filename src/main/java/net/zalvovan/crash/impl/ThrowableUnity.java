package net.zalvovan.crash.impl;

/**
 * An exception from the engine's scripts: its name, message and stack as the engine gives them in
 * parallel arrays. A missing method, file or line of a frame is left empty.
 */
class ThrowableUnity extends Throwable {
    private final String name;

    ThrowableUnity(String name, String msg, String[] classes, String[] methods, String[] files, int[] lines) {
        super(msg);
        this.name = name;
        // The classes array sets the frame count and must not be null.
        StackTraceElement[] stack = new StackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // StackTraceElement rejects a null method name, so a missing one becomes "".
            String method = (methods != null && i < methods.length && methods[i] != null) ? methods[i] : "";
            String file = (files != null && i < files.length) ? files[i] : null;
            // A negative line number marks the line as unknown.
            int line = (lines != null && i < lines.length) ? lines[i] : -1;
            stack[i] = new StackTraceElement(classes[i], method, file, line);
        }
        setStackTrace(stack);
    }

    @Override
    public String toString() {
        // Gives "Name: message", so printed traces lead with the engine's exception name; a null
        // message shows as "null".
        return name + ": " + getMessage();
    }
}
