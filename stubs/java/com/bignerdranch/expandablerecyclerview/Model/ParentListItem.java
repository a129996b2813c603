// Stand-in for the unavailable library com.bignerdranch.android:expandablerecyclerview (own code, written from the project's callers).
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/**
 * A parent row whose children are shown under it while it is expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();
}
