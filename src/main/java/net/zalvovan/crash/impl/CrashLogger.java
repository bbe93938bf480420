package net.zalvovan.crash.impl;

/**
 * The log wrapper under the name the engine plugin, the NDK support and StackFrame use; it is
 * Logger2 (same tag, same switches).
 */
class CrashLogger extends Logger2 {
}
