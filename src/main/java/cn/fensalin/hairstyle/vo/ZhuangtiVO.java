/*
 * Serializable item with an id, a name, a logo string and cate, a category string. The accessors
 * store and return these values unchanged, with no checks or defaults.
 */
package cn.fensalin.hairstyle.vo;

import java.io.Serializable;

public class ZhuangtiVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logo;
	private String cate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}
}
