package com.rendato.spectrum.app.topo.client.search;

import java.util.ArrayList;

/**
 * Extends DefaultSearchDataEvent for Prompt Search.
 */
public class PromptSearchDataEvent extends DefaultSearchDataEvent
{
    public PromptSearchDataEvent(ArrayList promptList, double id) {
        super(id);
        // Field initializers run before this body even though they are declared below, so the null
        // default does not overwrite this list. The caller's list itself is kept.
        this.promptList = promptList;
    }

    /**
     * Keeps the list of Prompts
     */
    private ArrayList promptList = null;

    /**
     * Gets the PromptList
     * @return The list of PromptText
     */
    public ArrayList getPromptList() {
        return promptList;
    }

    /**
     * whether it's a selection table
     */
    private boolean isSelTable = false;

    /**
     * Whether the SearchTable will be a prompt search selection table
     * @return true if it is a selection table
     */
    public boolean isSelTable() {
        return isSelTable;
    }

    public void setSelTable(boolean isSelTable) {
        this.isSelTable = isSelTable;
    }

}
