package cn.fensalin.hairstyle.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a list into pages of pageSize items. currentPage counts from 1; a page past the end is
 * empty.
 */
public class Pager<T> {
	private int currentPage;
	private int pageSize;
	private List<T> list;

	public Pager(int currentPage, int pageSize, List<T> list) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.list = list;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<T> getPagerList() {
		List<T> page = new ArrayList<T>();
		if (list == null || currentPage < 1) {
			return page;
		}
		int from = (currentPage - 1) * pageSize;
		int to = Math.min(from + pageSize, list.size());
		for (int i = from; i < to; i++) {
			page.add(list.get(i));
		}
		return page;
	}
}
