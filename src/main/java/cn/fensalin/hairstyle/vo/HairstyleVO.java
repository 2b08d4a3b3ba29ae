/*
 * One hairstyle: its id, the pShow string, and x and y stored as strings. Equality and hash code
 * rest on the id alone, so two objects with the same id match in lists and hash sets whatever
 * their other fields hold.
 */
package cn.fensalin.hairstyle.vo;

public class HairstyleVO {
	private String id;
	private String pShow;
	private String x;
	private String y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpShow() {
		return pShow;
	}

	public void setpShow(String pShow) {
		this.pShow = pShow;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	/**
	 * Two hairstyles are the same when their ids are, so a page delivered twice is spotted.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HairstyleVO)) {
			return false;
		}
		String otherId = ((HairstyleVO) o).id;
		// A null id equals only another null id.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
