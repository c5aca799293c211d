package com.rendato.spectrum.app.util.table;

import org.jdom.Element;

/**
 * How a table is split in pages: the number of rows per page, or no paging.
 */
public class TablePagePreference implements Cloneable {
    public static final String PAGE_SIZE_TAG_NAME = "page-size";

    /**
     * Rows per page; 0 or less means the table is not paged.
     */
    private int pageSize = -1;

    public TablePagePreference() {
    }

    /**
     * Reads the page size from the page-size child of a default-pagination element.
     */
    public TablePagePreference(Element pageElement) {
        String pageSizeText = pageElement.getChildTextNormalize(PAGE_SIZE_TAG_NAME);
        if (pageSizeText != null && pageSizeText.length() > 0) {
            pageSize = Integer.parseInt(pageSizeText);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int newPageSize) {
        pageSize = newPageSize;
    }

    public boolean isPaginationEnabled() {
        return pageSize > 0;
    }

    @Override
    public Object clone() {
        TablePagePreference copy = new TablePagePreference();
        copy.pageSize = pageSize;
        return copy;
    }
}
