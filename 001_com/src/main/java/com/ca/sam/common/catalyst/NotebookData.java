package com.ca.sam.common.catalyst;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * NotebookData class.
 * 
 * Data for LiveTierSpeed notebooks. (From SOI Modeler.)
 */
public class NotebookData implements Serializable, Iterable<SheetData> {

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Product identifier as registered by the USM authorized products listing
	 * in the USM MDR
	 * USM-AUTHORIZED-PRODUCTS.xml
	 */
	String id;

	/** The list of sheets. */
	List<SheetData> sheetList = new ArrayList<SheetData>();

	public NotebookData() {
	}

	/** Returns the product id. */
	public String getId() {
		return id;
	}

	/** Sets the product id. */
	public void setId(final String id) {
		this.id = id;
	}
	
	/**
	 * Adds a sheet to the notebook.
	 * 
	 * @param sheet
	 */
	public void addSheet(final SheetData sheet) {
		sheetList.add(sheet);
	}
	
	/** Implements Iterable. Iterates the sheets in the saved order. */
	public Iterator<SheetData> iterator() {
		return sheetList.iterator();
	}
	
	/**
	 * @return the number of sheets in this notebook data.
	 */
	public int getSheetCount() {
		return null == sheetList ? 0 : sheetList.size();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(id == null ? "" : id);
		
		int nSheets = sheetList.size();
		out.writeInt(nSheets);
		for (SheetData sw : sheetList) {
			out.writeObject(sw);
		}
	}

	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		id = in.readUTF();
		int nSheets = in.readInt();
		sheetList = new ArrayList<SheetData>(nSheets);
		for (int i = 0; i < nSheets; i++) {
			SheetData sw = (SheetData) in.readObject();
			sheetList.add(sw);
		}
	}

	public String toString() {
		String s = NotebookData.class.getSimpleName() +
			": id=" + id +
			" nSheets=" + sheetList.size() + "\n";
		for(SheetData sheetData : sheetList) {
			s += sheetData.toString() + "\n";
		}
		return s;
	}
}
