/*
 * Callback that receives a single value of T through give().
 */
package app.norvator.tv.norvator.ds.models.listeners;

/**
 * Receives one result.
 */
public interface ResultListener<T> {
    void give(T value);
}
