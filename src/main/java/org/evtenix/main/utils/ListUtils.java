package org.evtenix.main.utils;

import java.util.List;

public class ListUtils {

	/** list 为 null 时为 0 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
