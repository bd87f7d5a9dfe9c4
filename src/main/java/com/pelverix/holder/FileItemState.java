/*
 * Holds per-row flags for the file browser. selected is the user's pick. FileBrowserHolder
 * rewrites imported on each bind, and that bind also forces selected off for imported files.
 */
package com.pelverix.holder;

public class FileItemState {
    private boolean selected = false;
    private boolean imported=false;

    public FileItemState(){
        super();
    }

    public FileItemState(boolean selected){
        super();
        this.selected=selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
