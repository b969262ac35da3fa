/*
 * Sorts by sort letter with "#" after every other letter; equal letters, "#" included, compare as
 * 0, and all others use String.compareTo, so "A" < "B" < "#".
 */
package cn.daltator.android.utils;

import java.util.Comparator;

import cn.daltator.android.data.entity.SortModel;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if ("#".equals(l1)) {
			return 1;
		} else if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
