/*
 * Serializable category with an id, a name and an image string. subs holds child categories of the
 * same type, so categories nest to any depth; subs stays null unless set.
 */
package cn.fensalin.hairstyle.vo;

import java.io.Serializable;
import java.util.List;

public class CategoryVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private List<CategoryVO> subs;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<CategoryVO> getSubs() {
		return subs;
	}

	public void setSubs(List<CategoryVO> subs) {
		this.subs = subs;
	}
}
