/*
 * Describes how to collect one product key: a registry path, a product name, a key parameter, a
 * version, a WMI namespace and a WMI condition, plus integer settings for a predefined-package
 * marker, a config ID, a collection type, an encryption type and regex use. An object is built
 * either fully populated by the eleven-argument constructor or empty by the no-argument
 * constructor and then filled through the setters.
 */
package com.brilador.sims.agent.processengine.inventory;

public class ProductKey {

	/**
	 * These fields are package-private, so classes in this package can read and change them
	 * directly as well as through the accessors.
	 */
	String RegistryPath;
	String ProductName;
	String ProductKeyParam;
	String ProductVersion;
	String NameSpace;
	String WMICondition;

	/**
	 * The integer settings are plain codes with no constants or checks here. nUseRegEx is stored
	 * as an int rather than a boolean.
	 */
	int nIsPreDefinedPacakge;
	int nProductKeyConfigID;
	int nCollectionType;
	int nEncryptionType;

	int nUseRegEx;

	/**
	 * Each argument is copied to its field in declaration order, strings first and then ints.
	 * Because five of the arguments are ints, swapping two of them still compiles.
	 */
	public ProductKey(String strRegistryPath, String strProductName, String strProductKeyParam,
			String strProductVersion, String nameSpace, String wmiCondition, int isPreDefinedPacakge,
			int nProdictKeyConfigID, int collectionType, int encryptionType, int nRegEx) {
		RegistryPath = strRegistryPath;
		ProductName = strProductName;
		ProductKeyParam = strProductKeyParam;
		ProductVersion = strProductVersion;
		NameSpace = nameSpace;
		WMICondition = wmiCondition;
		nIsPreDefinedPacakge = isPreDefinedPacakge;
		nProductKeyConfigID = nProdictKeyConfigID;
		nCollectionType = collectionType;
		nEncryptionType = encryptionType;
		nUseRegEx = nRegEx;
	}

	/**
	 * Leaves every string null and every int 0 until the setters are called.
	 */
	public ProductKey() {
	}

	public String getWMICondition() {
		return WMICondition;
	}
	
	public String getNameSpace() {
		return NameSpace;
	}

	public void setNameSpace(String nameSpace) {
		NameSpace = nameSpace;
	}

	public void setWMICondition(String wmiCondition) {
		WMICondition = wmiCondition;
	}

	public int getnIsPreDefinedPacakge() {
		return nIsPreDefinedPacakge;
	}

	public void setnIsPreDefinedPacakge(int nIsPreDefinedPacakge) {
		this.nIsPreDefinedPacakge = nIsPreDefinedPacakge;
	}

	public int getnProductKeyConfigID() {
		return nProductKeyConfigID;
	}

	public void setnProductKeyConfigID(int nProductKeyConfigID) {
		this.nProductKeyConfigID = nProductKeyConfigID;
	}

	public int getnCollectionType() {
		return nCollectionType;
	}

	public void setnCollectionType(int nCollectionType) {
		this.nCollectionType = nCollectionType;
	}

	public int getnEncryptionType() {
		return nEncryptionType;
	}

	public void setnEncryptionType(int nEncryptionType) {
		this.nEncryptionType = nEncryptionType;
	}

	public int getnUseRegEx() {
		return nUseRegEx;
	}

	public void setnUseRegEx(int nUseRegEx) {
		this.nUseRegEx = nUseRegEx;
	}

	public String getRegistryPath() {
		return RegistryPath;
	}

	public void setRegistryPath(String registryPath) {
		RegistryPath = registryPath;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getProductKeyParam() {
		return ProductKeyParam;
	}

	public void setProductKeyParam(String productKeyParam) {
		ProductKeyParam = productKeyParam;
	}

	public String getProductVersion() {
		return ProductVersion;
	}

	public void setProductVersion(String productVersion) {
		ProductVersion = productVersion;
	}
}
