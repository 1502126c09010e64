/*
 * Records logging calls as LogRecord entries in a shared queue instead of writing text. Every
 * logging method goes through enqueue, which stamps the entry with the current source list and the
 * call's arguments; format strings, messages and throwables are dropped. Both enabled checks
 * return true, so callers always build their arguments.
 */
package logging;

import java.util.Queue;

import logger.Logger;

import model.SupportedModelList;

public final class QueueLogger implements Logger {
    /**
     * Must be assigned before any logging call, because enqueue adds to it directly; it receives
     * LogRecord objects.
     */
    public Queue records;
    public SupportedModelList source;

    public final void enqueue(Object[] args) {
        LogRecord logRecord = new LogRecord();
        // The source is read when the entry is made, so reassigning the field later affects only
        // later records.
        logRecord.source = source;
        logRecord.args = args;
        records.add(logRecord);
    }

    @Override
    public final void logFormatted(String format, Object... args) {
        enqueue(args);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void logError(String message, Throwable throwable) {
        // Message-only calls store a null args array, so code reading the queue must handle null.
        enqueue(null);
    }

    @Override
    public final void logDebugValue(Object arg, String format) {
        // A single value is wrapped in a one-element array, and pairs in a two-element array.
        enqueue(new Object[]{arg});
    }

    @Override
    public final void logWarning(String message) {
        enqueue(null);
    }

    @Override
    public final void logException(Exception exception) {
        enqueue(null);
    }

    @Override
    public final void logInfoValue(Object arg, String format) {
        enqueue(new Object[]{arg});
    }

    @Override
    public final void logDebugPair(Object arg1, Object arg2, String format) {
        enqueue(new Object[]{arg1, arg2});
    }

    @Override
    public final void logInfoPair(Object arg1, Object arg2, String format) {
        enqueue(new Object[]{arg1, arg2});
    }

    @Override
    public final void logWarningValue(Object arg, String format) {
        enqueue(new Object[]{arg});
    }

    @Override
    public final void logErrorMessage(String message) {
        enqueue(null);
    }

    @Override
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override
    public final void logWarningPair(Object arg1, Object arg2, String format) {
        enqueue(new Object[]{arg1, arg2});
    }

    @Override
    public final void logInterrupted(InterruptedException interruptedException) {
        enqueue(null);
    }

    @Override
    public final void logTrace(Object... args) {
        enqueue(args);
    }

    @Override
    public final void logDebugArgs(Object... args) {
        enqueue(args);
    }
}
