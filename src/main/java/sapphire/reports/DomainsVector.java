package sapphire.reports;

/**
 * One row of an ExtJS grid: the cells are given in column order and serialised as JSON (json-lib
 * reads the getters), the grid's columns naming them SNo, domainName, title, who, when, id, id1,
 * id2, os, app, ip, disTime, picName, dataCollType, systemStatus, dataCollectionStatus, configPoll,
 * osname, col19 ... col23. Cells left out stay null.
 */
public class DomainsVector {
	private String SNo;
	private String domainName;
	private String title;
	private String who;
	private String when;
	private String id;
	private String id1;
	private String id2;
	private String os;
	private String app;
	private String ip;
	private String disTime;
	private String picName;
	private String dataCollType;
	private String systemStatus;
	private String dataCollectionStatus;
	private String configPoll;
	private String osname;
	private String col19;
	private String col20;
	private String col21;
	private String col22;
	private String col23;

	public DomainsVector(String... cells) {
		String[] row = new String[23];
		System.arraycopy(cells, 0, row, 0, Math.min(cells.length, row.length));
		SNo = row[0];
		domainName = row[1];
		title = row[2];
		who = row[3];
		when = row[4];
		id = row[5];
		id1 = row[6];
		id2 = row[7];
		os = row[8];
		app = row[9];
		ip = row[10];
		disTime = row[11];
		picName = row[12];
		dataCollType = row[13];
		systemStatus = row[14];
		dataCollectionStatus = row[15];
		configPoll = row[16];
		osname = row[17];
		col19 = row[18];
		col20 = row[19];
		col21 = row[20];
		col22 = row[21];
		col23 = row[22];
	}

	public String getSNo() {
		return SNo;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getTitle() {
		return title;
	}

	public String getWho() {
		return who;
	}

	public String getWhen() {
		return when;
	}

	public String getId() {
		return id;
	}

	public String getId1() {
		return id1;
	}

	public String getId2() {
		return id2;
	}

	public String getOs() {
		return os;
	}

	public String getApp() {
		return app;
	}

	public String getIp() {
		return ip;
	}

	public String getDisTime() {
		return disTime;
	}

	public String getPicName() {
		return picName;
	}

	public String getDataCollType() {
		return dataCollType;
	}

	public String getSystemStatus() {
		return systemStatus;
	}

	public String getDataCollectionStatus() {
		return dataCollectionStatus;
	}

	public String getConfigPoll() {
		return configPoll;
	}

	public String getOsname() {
		return osname;
	}

	public String getCol19() {
		return col19;
	}

	public String getCol20() {
		return col20;
	}

	public String getCol21() {
		return col21;
	}

	public String getCol22() {
		return col22;
	}

	public String getCol23() {
		return col23;
	}

	/** The first three cells, as the service desk's detail rows name them. */
	public String getVar1() {
		return SNo;
	}

	public String getVar2() {
		return domainName;
	}

	public String getVar3() {
		return title;
	}
}
