/*
 * Serializable picture set entry holding an id, an intro text, a photo name and photoSmall, a
 * second photo string. All fields are strings, set and read through plain accessors with no
 * checks.
 */
package cn.fensalin.hairstyle.vo;

import java.io.Serializable;

public class PictureSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String intro;
	private String photoName;
	private String photoSmall;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoSmall() {
		return photoSmall;
	}

	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}
}
