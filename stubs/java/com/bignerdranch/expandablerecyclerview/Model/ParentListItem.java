// Stand-in for the unavailable library com.bignerdranch.android:expandablerecyclerview (own code, written from the project's callers).
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/**
 * A parent row and its children.
 */
public interface ParentListItem {

    List<?> getChildItemList();
}
