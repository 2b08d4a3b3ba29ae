/*
 * Serializable face entry with an id and a name; the id can be set but has no getter here.
 */
package cn.fensalin.hairstyle.vo;

import java.io.Serializable;

public class Face implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fID;
	private String fName;

	public void setfID(String fID) {
		this.fID = fID;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}
}
