// Stand-in for the host platform's CardEntry: a mobile entry shown as cards; a clicked row becomes the focused one (kept with the client's state of the control).
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class CardEntry extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public EntryState getEntryState() {
        EntryState entryState = new EntryState();
        entryState.focusRow = (Integer) state().getOrDefault("focusRow", 0);
        return entryState;
    }

    /** Stand-in runtime: the client clicked a row; it becomes the focused row and the listeners hear it. */
    public void clickRow(int row) {
        state().put("focusRow", row);
        RowClickEvent event = new RowClickEvent(this, row);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(event));
    }

    /** The client state of the entry. */
    public static class EntryState {

        private int focusRow;

        public int getFocusRow() {
            return focusRow;
        }
    }
}
