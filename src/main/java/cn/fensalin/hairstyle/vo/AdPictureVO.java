/*
 * Serializable entry for a picture set: an id, a set name, an intro text, an image path, and the
 * faces it shows, held both as a list of Face and as a separate string. The accessors store and
 * return exactly what they are given, with no checks or defaults.
 */
package cn.fensalin.hairstyle.vo;

import java.io.Serializable;
import java.util.List;

public class AdPictureVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String picSetName;
	private String intro;
	private String path;
	private List<Face> faces;
	private String faceString;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicSetName() {
		return picSetName;
	}

	public void setPicSetName(String picSetName) {
		this.picSetName = picSetName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<Face> getFaces() {
		return faces;
	}

	public void setFaces(List<Face> faces) {
		this.faces = faces;
	}

	public String getFaceString() {
		return faceString;
	}

	public void setFaceString(String faceString) {
		this.faceString = faceString;
	}
}
