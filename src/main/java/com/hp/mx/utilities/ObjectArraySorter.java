package com.hp.mx.utilities;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sorts Objects using the compare method of the SorterCompare interface:
 *       compare(Object op1, Object op2)
 * 
 * This class could be subclassed to sort any type of Objects.
 */

public class ObjectArraySorter {
  /**
   * The interface to use with this Sorter.
   * Remember that in and Interface all methods are Public.
   */
  public interface SorterCompare {
    public int compare(Object op1, Object op2);
  }

  private Object[] theArray;
  /**
   * nElems counts the filled slots and max is the fixed capacity. The array never grows.
   */
  private int nElems;
  private int max = 0;
  SorterCompare myComparer; // takes care of the sort
  boolean wasSorted = false;
  /**
   * Start with an array of the pre-set size.
   */
  public ObjectArraySorter(int max, SorterCompare theComparer) {
    theArray = new Object[max];
    nElems = 0;
    this.max = max;
    myComparer = theComparer;
  }

  public ObjectArraySorter(Object[] inArray, SorterCompare theComparer) {
    // The caller's array is sorted in place, not copied.
    theArray = inArray;
    nElems = inArray.length;
    max = inArray.length;
    myComparer = theComparer;
    wasSorted = false;
  }

  /**
   * If no comparer is given, an element that implements SorterCompare
   * is used to do the compare.
   */
  public ObjectArraySorter(Vector inVect, SorterCompare theComparer) {
    wasSorted = false;
    theArray = new Object[inVect.size()];
    nElems = 0;
    max = theArray.length;
    Enumeration e = inVect.elements();
    while(e.hasMoreElements()) {
      Object tmp = e.nextElement();
      theArray[nElems++] = tmp;
      // If no comparer is passed, the first element implementing SorterCompare becomes the
      // comparer. If none does, sorting two or more elements fails with a null comparer.
      if ((theComparer == null) && (tmp instanceof SorterCompare))
        theComparer = (SorterCompare)tmp;
    }
    myComparer = theComparer;
  }

  public ObjectArraySorter(Enumeration inEnum, SorterCompare theComparer) {
    wasSorted = false;
    Vector inVect = new Vector(10);
    while(inEnum.hasMoreElements()) {
      Object tmp = inEnum.nextElement();
      inVect.addElement(tmp);
      if ((theComparer == null) && (tmp instanceof SorterCompare))
        theComparer = (SorterCompare)tmp;
    }
    theArray = new Object[inVect.size()];
    nElems = 0;
    max = theArray.length;
    Enumeration e = inVect.elements();
    while(e.hasMoreElements()) {
      theArray[nElems++] = e.nextElement();
    }
    myComparer = theComparer;
  }

  /**
   * Insert an item into the current list
   * O(1) complexity
   */
  public void insert(Object value) {
    wasSorted = false;

    // Inserts beyond capacity are dropped after printing a message. No exception is thrown.
    if ( nElems >= max ) {
      System.out.println("Error on string sorter Add, too many items");
      return;
    }

    theArray[nElems] = value;
    nElems++;
  }


  /**
   * Gets the sorted array
   */
  public Object[] getSortedArray() {
    if (!wasSorted) quickSort();
    // This returns the internal array. With the preset-size constructor, slots from nElems onward
    // are null.
    return theArray;
  }


  /**
  * Returns a Vector containing the sorted elements.
  * If there are no elements, then null is returned.
  */
  public Vector getSortedVector() {
    if (!wasSorted) quickSort();
    if (nElems != 0)
    {
      Vector sortedElements = new Vector(nElems);

      // repeat as long as there are elements
      for (int j=0,i=nElems-1; j<nElems;j++,i--)
        sortedElements.addElement (theArray[j]);
      return sortedElements;
    }

    return null;
  }



  /**
  * Returns an enumeration over the set of sorted elements.
  * If there are no elements, then null is returned.
  */
  public Enumeration getSortedElements()
    {

      if (!wasSorted) quickSort();
      if (nElems != 0) return getSortedVector().elements();
      return null;
    }



  /**
   * Sort by going into the artillery
   * of canonical sorts, the quicksort.
   */
  public void quickSort()
  {
    // With no elements this calls recQuickSort(0, -1), which returns at once.
    recQuickSort(0,nElems-1);
    wasSorted = true;
  }


  /**
   * Recursive part of quicksort.
   */
  private void recQuickSort(int left, int right) {
    if ( left >= right) return; // empty or one partition, means that it is sorted

    if ( left == right-1 ) {
      // there were only two left, compare them by hand
      if ( myComparer.compare(theArray[left], theArray[right]) > 0 ) {
        swap(left, right);
      }
      return;
    }

    // pick the middle thing to the right
    int pivot = (left+right)/2;
    Object pivObj = theArray[pivot];

    // swap it to the right of the array
    theArray[pivot] = theArray[right];
    theArray[right] = pivObj;

    // setup the system for searching for the pivot
    int leftPtr = left;
    int rightPtr = right;

    while ( leftPtr < rightPtr ) {
      while ( (myComparer.compare(theArray[leftPtr] , pivObj) <= 0)
        && leftPtr < rightPtr) leftPtr++;
      while ( (myComparer.compare(pivObj, theArray[rightPtr]) <= 0)
        && leftPtr < rightPtr ) rightPtr--;
      if ( leftPtr < rightPtr ) {
        // swap the points they have found
        swap(leftPtr, rightPtr);
      }
    }

    // swap the pivot and the point that = it
    theArray[right] = theArray[rightPtr];
    // After the loop leftPtr equals rightPtr, and the pivot lands there in its final place, so
    // both recursive ranges exclude it.
    theArray[rightPtr] = pivObj;

    //recurse over the left side
    recQuickSort(left, leftPtr-1);
    recQuickSort(rightPtr+1, right);
  }

  /**
   * swaps two items when the parameters tell which two items to swap
   */
  private void swap(int dex1, int dex2) {
    Object temp = theArray[dex1];
    theArray[dex1] = theArray[dex2];
    theArray[dex2] = temp;
  }

}
