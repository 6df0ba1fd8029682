/*
 * Holds one inventory row in column-oriented form for JSON: a list of key column names with a list
 * of key values, a list of column names with a list of values, and an nInvUpload integer. Columns
 * and values are matched by position, so entry i of columns names entry i of values;
 * AddIndexColumns and RemoveIndexColumns change both lists together to keep that pairing. The
 * index helpers do nothing for a negative index, and each one needs its list to be set first.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Null fields are left out of the JSON, and the properties are written in the order listed here.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "nInvUpload", "KeyColumn", "KeyValue", "Columns", "Values" })
class InventoryDataStruct_v2 {

	@JsonProperty("nInvUpload")
	private Integer nInvUpload;
	@JsonProperty("KeyColumn")
	private List<String> keyColumn;
	@JsonProperty("KeyValue")
	private List<String> keyValue;
	@JsonProperty("Columns")
	private List<String> columns;
	@JsonProperty("Values")
	private List<String> values;

	@JsonProperty("nInvUpload")
	public Integer getnInvUpload() {
		return nInvUpload;
	}

	@JsonProperty("nInvUpload")
	public void setnInvUpload(Integer nInvUpload) {
		this.nInvUpload = nInvUpload;
	}

	@JsonProperty("KeyColumn")
	public List<String> getKeyColumn() {
		return keyColumn;
	}

	@JsonProperty("KeyColumn")
	public void setKeyColumn(List<String> keyColumn) {
		this.keyColumn = keyColumn;
	}
	
	// A negative index is ignored. set replaces an element and never appends, so keyColumn must
	// already hold an element at nIndex.
	public void setKeyColumnWithIndex(int nIndex, String strValue) {
		if(nIndex >= 0)
		{
			keyColumn.set(nIndex, strValue);
		}
	}

	@JsonProperty("KeyValue")
	public List<String> getKeyValue() {
		return keyValue;
	}

	@JsonProperty("KeyValue")
	public void setKeyValue(List<String> keyValue) {
		this.keyValue = keyValue;
	}
	
	// Follows the same rule as setKeyColumnWithIndex, but reaches the list through its getter.
	public void setKeyValueWithIndex(int nIndex, String strValue) {
		if(nIndex >= 0)
		{
			this.getKeyValue().set(nIndex, strValue);
		}
	}

	@JsonProperty("Columns")
	public List<String> getColumns() {
		return columns;
	}

	@JsonProperty("Columns")
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	@JsonProperty("Values")
	public List<String> getValues() {
		return values;
	}
	
	// For a negative index this returns an empty string instead of reading the list, so
	// getValueWithIndex(-1) gives "". An index at or past values.size() still goes to values.get.
	public String getValueWithIndex(int nIndex) {
		if(nIndex >= 0)
		{
			return values.get(nIndex);
		}
		
		return "";
	}

	@JsonProperty("Values")
	public void setValues(List<String> values) {
		this.values = values;
	}

	// Renames the column at nIndex in place and leaves the value at that index unchanged. A
	// negative index is ignored.
	public void setIndexColumns(int nIndex, String strValue) {
		if (nIndex >= 0) {
			columns.set(nIndex, strValue);
		}
	}

	// Appends to both lists in one step, so the new name and value share an index. For example,
	// with three columns the pair lands at index 3 in both lists.
	public void AddIndexColumns(String strColumnName, String strValue) {
		values.add(strValue);
		columns.add(strColumnName);
	}

	
	// Removes the same index from values and then from columns, so later pairs shift down together
	// and stay matched. For example, removing index 1 from columns [a,b,c] leaves [a,c].
	public void RemoveIndexColumns(int nIndex) {
		if (nIndex >= 0) {
			values.remove(nIndex);
			columns.remove(nIndex);
		}
	}

	// Builds the class name and identity hash, followed by each field's name and value, and writes
	// <null> for any field that is unset.
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(InventoryDataStruct_v2.class.getName()).append('@')
				.append(Integer.toHexString(System.identityHashCode(this))).append('[');
		sb.append("nInvUpload");
		sb.append('=');
		sb.append(((this.nInvUpload == null) ? "<null>" : this.nInvUpload));
		sb.append(',');
		sb.append("keyColumn");
		sb.append('=');
		sb.append(((this.keyColumn == null) ? "<null>" : this.keyColumn));
		sb.append(',');
		sb.append("keyValue");
		sb.append('=');
		sb.append(((this.keyValue == null) ? "<null>" : this.keyValue));
		sb.append(',');
		sb.append("columns");
		sb.append('=');
		sb.append(((this.columns == null) ? "<null>" : this.columns));
		sb.append(',');
		sb.append("values");
		sb.append('=');
		sb.append(((this.values == null) ? "<null>" : this.values));
		sb.append(',');
		// Turns the trailing comma into the closing bracket, so the text ends as values=[...]].
		if (sb.charAt((sb.length() - 1)) == ',') {
			sb.setCharAt((sb.length() - 1), ']');
		} else {
			sb.append(']');
		}
		return sb.toString();
	}

}
