/*
 * Keeps an ordered list of category names that tasks refer to, with its own per-instance changed
 * flag raised by the editing methods. Names are compared with equals through the Vector. So
 * addCategory refuses duplicates, and the change, delete and swap methods act on the first
 * matching entry.
 */
package ml.machdas;

import java.io.Serializable;
import java.util.Vector;

public class TaskCategories implements Serializable, Cloneable {
  private static final long serialVersionUID = -7527516137600377690l;
  private transient boolean changed = false;
  private Vector categories = new Vector();

  /**
   * Copies the Vector itself, so adding or removing names in the clone leaves this list alone; the
   * clone's changed flag starts false.
   */
  public Object clone() {
    TaskCategories tk = new TaskCategories();
    tk.categories = (Vector) categories.clone();
    return tk;
  }
  
  public boolean haveChanged() {
    return changed;
  }

  protected void resetChanged() {
    changed = false;
  }
  
  /**
   * Appends the built-in names without a duplicate check and without raising changed.
   */
  public void addDefaultCategories() {
    categories.add("-");
    categories.add("privat");
    categories.add("Beruf");
    categories.add("Hobby");
    categories.add("Familie");
    categories.add("Sport");
    categories.add("Einkaufen");
  }
  
  public int getNrCategories() {
    return categories.size();
  }

  public String[] getCategoryArray() {
    String[] ergebnis = new String[0];
    return (String[]) categories.toArray(ergebnis);
  }
  
  /**
   * Returns the live Vector: edits made through it do not raise changed.
   */
  public Vector getCategories() {
    return categories;
  }

  public void setCategories(Vector vec) {
    categories = vec;
    changed = true;
  }
  
  public String getCategory(int index) {
    if ( (index >= 0) && (index < categories.size()) ) {
      return (String) categories.get(index);
    }
    else {
      return null;
    }
  }
  
  public boolean doesExist(String item) {
    if (categories.indexOf(item) == -1) {
      return false;
    }
    else {
      return true;
    }
  }
  
  public boolean addCategory(String item) {
    if (categories.indexOf(item) != -1) {
      return false;
    }
    categories.add(item);
    changed = true;
    return true;
  }

  public boolean delCategory(String item) {
    if (categories.removeElement(item)) {
      changed = true;
      return true;
    }
    else {
      return false;
    }
  }
  
  public boolean chgCategory(String item,String neuItem) {
    int index = categories.indexOf(item);
    if (index != -1) {
      categories.set(index, neuItem);
      changed = true;
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Swaps the positions of two existing names, e.g. [a, b, c] with (a, c) becomes [c, b, a]; when
   * both arguments are the same name nothing moves but changed is still raised.
   */
  public boolean exchgCategory(String item,String neuItem) {
    int index1 = categories.indexOf(item);
    int index2 = categories.indexOf(neuItem);
    if ( (index1 != -1) && (index2 != -1) ) {
      categories.set(index1, neuItem);
      categories.set(index2, item);
      changed = true;
      return true;
    }
    else {
      return false;
    }
  }
}
