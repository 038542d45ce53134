/*
 * Holds the task Vector and answers queries over it: text search, and filtering by category,
 * minimum priority and repeat kind, optionally split by whether a task's from Datum is on or
 * before today. addTask and removeTask edit the Vector, raise changed and then notify every
 * registered ITaskListCommandProxy; taskChanged and allTasksChanged only notify. Listeners sit in
 * a HashSet, so a listener registered twice is called once and the calling order is not fixed.
 */
package ml.machdas;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Beschreibt eine Liste der Aufgaben
 */
public class TaskList {
  private transient boolean changed = false;
  private Vector            tasks   = new Vector(10);
  private transient Set     changeListeners = new HashSet();

  public boolean hasChanged() {
    return changed;
  }

  protected void resetChanged() {
    changed = false;
  }

  public int getNrTasks() {
    return tasks.size();
  }

  /**
   * Returns the live Vector; changes made through it neither raise changed nor reach listeners.
   */
  public Vector getTasks() {
    return tasks;
  }

  public Task getTask(int index) {
    if ( (index >= 0) && (index < tasks.size()) ) {
      return (Task) tasks.get(index);
    }
    else {
      return null;
    }
  }

// Alte Daten konvertieren
// Beim Einlesen alter Strings den \r entfernen
  public void convertInvalidDescriptions() {
    for (int i=0; i<tasks.size(); i++) {
      ((Task)tasks.get(i)).convertOldDescription();
    }
  }

  public void convertOldDates() {
    for (int i=0; i<tasks.size(); i++) {
      ((Task)tasks.get(i)).convertOldDates();
    }
  }
  
  /**
   * Lowercases the text when matchCase is false, because Task.search then compares against
   * lowercased title and description without lowercasing the search text itself. The result keeps
   * list order.
   */
  public Vector searchTasks(
    String  text,
    boolean inTitle,
    boolean inDescription,
    boolean matchCase
  ) {
    Vector result = new Vector();
    String suchtext;
    
    if (matchCase) { suchtext = text; } else { suchtext = text.toLowerCase(); }
    
    for (int i=0; i<tasks.size(); i++) {
      Task t = (Task)tasks.get(i);
      if (t.search(suchtext, inTitle, inDescription, matchCase)) {
        result.add(t);
      }
    }
    
    return result;
  }

  /**
   * category null matches every category, and minPriority is inclusive. repeat ANY takes all
   * tasks, ONETIME only those without a Repeat, REPEAT only repeating ones; any other value matches
   * nothing. && binds tighter than ||, so each repeat test pairs correctly.
   */
  public Vector getFilteredTasks(
    int    minPriority,
    String category,
    int    repeat
  ) {
    Vector result = new Vector();
    
    for (int i=0; i<tasks.size(); i++) {
      Task t = (Task) tasks.get(i);
      if ( ( (category == null) || t.getCategory().equals(category) ) &&
           (t.getPriority() >= minPriority)                           &&
           (
             (repeat == Machdas.ANY)                                  ||
             (repeat == Machdas.ONETIME) && (t.getRepeat() == null)   ||
             (repeat == Machdas.REPEAT) && (t.getRepeat() != null)
           )
         ) {
        result.add(t);
      }
    }

    return result;
  }

  public Vector getCurTasks(
    int    minPriority,
    String category,
    int    repeat
  ) {
    // Today is fetched once per call, so every task is compared against the same day.
    Datum todayDatum = Util.getTodayDatum();
    Vector result = new Vector();
    
    for (int i=0; i<tasks.size(); i++) {
      Task t = (Task) tasks.get(i);
      // Adds to the getFilteredTasks conditions a from Datum comparing at or below today;
      // getFutTasks uses the complementary test (> 0), so the two methods split that filtered set
      // by start date.
      if ( ( (category == null) || t.getCategory().equals(category) ) &&
           (t.getFrom().compare(todayDatum) <= 0)                     &&
           (t.getPriority() >= minPriority)                           &&
           (
             (repeat == Machdas.ANY)                                  ||
             (repeat == Machdas.ONETIME) && (t.getRepeat() == null)   ||
             (repeat == Machdas.REPEAT) && (t.getRepeat() != null)
           )
         ) {
        result.add(t);
      }
    }
    
    return result;
  }

  public Vector getFutTasks(
    int    minPriority,
    String category,
    int    repeat
  ) {
    Datum todayDatum = Util.getTodayDatum();
    Vector result = new Vector();
    
    for (int i=0; i<tasks.size(); i++) {
      Task t = (Task) tasks.get(i);
      if ( ( (category == null) || t.getCategory().equals(category) ) &&
           (t.getFrom().compare(todayDatum) > 0)                      &&
           (t.getPriority() >= minPriority)                           &&
           (
             (repeat == Machdas.ANY)                                  ||
             (repeat == Machdas.ONETIME) && (t.getRepeat() == null)   ||
             (repeat == Machdas.REPEAT) && (t.getRepeat() != null)
           )
         ) {
        result.add(t);
      }
    }
    
    return result;
  }

  /**
   * Replaces the Vector reference and raises changed without notifying listeners.
   */
  public void setTasks(Vector tasks) {
    this.tasks = tasks;
    changed = true;
  }

  public void addTask(Task task) {
    // Appends at the end; changed is raised before the listeners run, so they already see
    // hasChanged() true.
    tasks.add(tasks.size(),task);
    changed = true;
    for (Iterator iter = changeListeners.iterator(); iter.hasNext();) {
      ITaskListCommandProxy listener = (ITaskListCommandProxy) iter.next();
      listener.addTask(task);
    }
  }

  public void removeTask(Task task) {
    // Vector.remove(Object) uses equals(Object), which Task leaves as Object's identity test, so
    // only this very task object is removed. changed is raised and listeners are told even when
    // the task was not in the list.
    tasks.remove(task);
    changed = true;
    for (Iterator iter = changeListeners.iterator(); iter.hasNext();) {
      ITaskListCommandProxy listener = (ITaskListCommandProxy) iter.next();
      listener.removeTask(task);
    }
  }

  /**
   * Only notifies listeners and leaves this list's changed flag as it is; edits inside a Task
   * raise Task's own static flag.
   */
  public void taskChanged(Task task) {
    for (Iterator iter = changeListeners.iterator(); iter.hasNext();) {
      ITaskListCommandProxy listener = (ITaskListCommandProxy) iter.next();
      listener.updateTask(task);
    }
  }  
  
  public void allTasksChanged() {
    for (Iterator iter = changeListeners.iterator(); iter.hasNext();) {
      ITaskListCommandProxy listener = (ITaskListCommandProxy) iter.next();
      listener.updateTasks();
    }
  }  

  public void addChangeListener(ITaskListCommandProxy listener) {
    changeListeners.add(listener);
  }

  public void removeChangeListener(ITaskListCommandProxy listener) {
    changeListeners.remove(listener);
  }

}
