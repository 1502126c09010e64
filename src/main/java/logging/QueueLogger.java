package logging;

import java.util.Queue;

import logger.Logger;

import model.SupportedModelList;

/**
 * Logger that turns every call into a LogRecord on records and drops message strings and
 * throwables. Both enabled checks always return true, so callers never skip logging.
 */
public final class QueueLogger implements Logger {
    public Queue records;
    public SupportedModelList source;

    /**
     * records must be set before the first call. Calls that carry no values store null args, not
     * an empty array.
     */
    public final void enqueue(Object[] objArr) {
        LogRecord logRecord = new LogRecord();
        System.currentTimeMillis();
        logRecord.source = source;
        logRecord.args = objArr;
        Thread.currentThread().getName();
        records.add(logRecord);
    }

    @Override
    public final void logFormatted(String str, Object... objArr) {
        enqueue(objArr);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void logError(String str, Throwable th) {
        enqueue(null);
    }

    @Override
    public final void logDebugValue(Object obj, String str) {
        // Single values are wrapped in a one-element array, so args is always either null or an
        // array.
        enqueue(new Object[]{obj});
    }

    @Override
    public final void logWarning(String str) {
        enqueue(null);
    }

    @Override
    public final void logException(Exception exc) {
        enqueue(null);
    }

    @Override
    public final void logInfoValue(Object obj, String str) {
        enqueue(new Object[]{obj});
    }

    @Override
    public final void logDebugPair(Object obj, Object obj2, String str) {
        enqueue(new Object[]{obj, obj2});
    }

    @Override
    public final void logInfoPair(Object obj, Object obj2, String str) {
        enqueue(new Object[]{obj, obj2});
    }

    @Override
    public final void logWarningValue(Object obj, String str) {
        enqueue(new Object[]{obj});
    }

    @Override
    public final void logErrorMessage(String str) {
        enqueue(null);
    }

    @Override
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override
    public final void logWarningPair(Object obj, Object obj2, String str) {
        enqueue(new Object[]{obj, obj2});
    }

    @Override
    public final void logInterrupted(InterruptedException interruptedException) {
        enqueue(null);
    }

    @Override
    public final void logTrace(Object... objArr) {
        enqueue(objArr);
    }

    @Override
    public final void logDebugArgs(Object... objArr) {
        enqueue(objArr);
    }
}
