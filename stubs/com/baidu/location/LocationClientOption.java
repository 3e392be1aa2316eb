// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	boolean isNeedAddress;
	String prodName;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The stand-in reports its configured coordinates as they are, whatever the type. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** Milliseconds between fixes while started; below 1000 only one fix is reported per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
