/*
 * Null-tolerant emptiness checks, where isNotEmpty is exactly the negation of isNullOrEmpty.
 */
package app.util;

import java.util.List;

public class ListUtils {
  public static boolean isNullOrEmpty(List<?> list) {
    return list == null || list.isEmpty();
  }

  public static boolean isNotEmpty(List<?> list) {
    return list != null && !list.isEmpty();
  }
}
