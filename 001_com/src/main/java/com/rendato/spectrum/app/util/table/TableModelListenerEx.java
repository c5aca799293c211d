package com.rendato.spectrum.app.util.table;

import javax.swing.event.TableModelListener;

/**
 * A table model listener that is also told when a batch of table model events starts and ends.
 */
public interface TableModelListenerEx extends TableModelListener {
    /**
     * Called before a batch update of the model.
     *
     * @param batchCount The number of batches.
     * @param rowCount The row count.
     * @param eventType The event type.
     */
    public void beginBatchUpdate(int batchCount, int rowCount, int eventType);

    /**
     * Called after a batch update of the model.
     */
    public void endBatchUpdate();
}
