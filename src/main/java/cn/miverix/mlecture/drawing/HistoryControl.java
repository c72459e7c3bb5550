package cn.miverix.mlecture.drawing;

/**
 * Undo and redo history control.
 */
public interface HistoryControl {
    void undo();
    void redo();
    /**
     * Check canUndo or canRedo before calling undo or redo, which return nothing.
     */
    boolean canUndo();
    boolean canRedo();
    void clearHistory();
    void saveHistory();
}
