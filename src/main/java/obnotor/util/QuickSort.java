/*
 * Sorts an Object array or a Vector in place by quicksort, with the caller's Compare deciding
 * order by sign. A negative result places lhs before rhs, and a positive one after. The
 * whole-range overloads pass indices 0 to length - 1 to the range versions, which pick the middle
 * element as pivot, partition, then recurse into each side.
 */
package obnotor.util;

import java.util.Vector;

public class QuickSort {

    public interface Compare {
	public int compare (Object lhs, Object rhs);
    }

    public static void sort (Object[] array, Compare compare)
    {
	sort(array, 0, array.length - 1, compare);
    }

    public static void sort (Object[] array, int left, int right,
			     Compare compare)
    {
	int lo = left;
	int hi = right;

	if (right > left)
	{
	    // Keeps the pivot object rather than its index, so later swaps do not change it; for left
	    // 0 and right 4 it is the element at 2.
	    Object pivot = array[(left + right) / 2];

	    while (lo <= hi)
	    {
		while ((lo < right) && (compare.compare(array[lo], pivot) < 0))
		    ++lo;

		while ((hi > left) && (compare.compare(array[hi], pivot) > 0))
		    --hi;

		if (lo <= hi)
		{
		    Object temp = array[lo];
		    array[lo] = array[hi];
		    array[hi] = temp;
		    ++lo;
		    --hi;
		}
	    }

	    // After the loop lo is greater than hi, so the two recursive ranges never overlap.
	    if (left < hi) sort(array, left, hi, compare);
	    if (lo < right) sort(array, lo, right, compare);
	}
    }

    public static void sort (Vector vector, Compare compare)
    {
	sort(vector, 0, vector.size() - 1, compare);
    }

    public static void sort (Vector vector, int left, int right,
			     Compare compare)
    {
	int lo = left;
	int hi = right;

	if (right > left)
	{
	    // Same partition as the array version, done through get and set.
	    Object pivot = vector.get((left + right) / 2);

	    while (lo <= hi)
	    {
		while ((lo < right) && (compare.compare(vector.get(lo), pivot) < 0))
		    ++lo;

		while ((hi > left) && (compare.compare(vector.get(hi), pivot) > 0))
		    --hi;

		if (lo <= hi)
		{
		    Object temp = vector.get(lo);
		    vector.set(lo, vector.get(hi));
		    vector.set(hi, temp);
		    ++lo;
		    --hi;
		}
	    }

	    if (left < hi) sort(vector, left, hi, compare);
	    if (lo < right) sort(vector, lo, right, compare);
	}
    }
}
