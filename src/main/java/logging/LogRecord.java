/*
 * Holds one queued log entry: its argument array and source list.
 */
package logging;

import model.SupportedModelList;

public final class LogRecord {
    public Object[] args;
    public SupportedModelList source;
}
