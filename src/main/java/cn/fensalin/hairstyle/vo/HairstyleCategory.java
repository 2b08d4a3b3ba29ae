/*
 * Hairstyle category held as an id plus the display name kept in cateName.
 */
package cn.fensalin.hairstyle.vo;

public class HairstyleCategory {
	private String id;
	private String cateName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
}
