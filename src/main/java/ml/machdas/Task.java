/*
 * Holds one to-do item: title, category, priority, description, a from/until/completed Datum trio
 * and an optional Repeat. Each setter compares the new value with the stored one through a check
 * helper. Only on a difference does it assign the value and raise the static changed flag, which
 * haveChanged reports and resetChanged clears. The Date fields from, until and completed are read
 * only by convertOldDates. That method moves them into the Datum fields and nulls them, and
 * TaskList runs it and convertOldDescription on every task.
 */
package ml.machdas;

import java.io.Serializable;
import java.util.Date;

public class Task implements Serializable {
  private static final long serialVersionUID = -8710647966424060073l;
  /**
   * Static, so one flag covers every Task: it tells whether any task was edited since the last
   * resetChanged.
   */
  private transient static boolean changed = false;
  private String title = "";
  private String category = "";
  private int priority = 2;
  
  private Date   from;
  private Date   until;
  private Date   completed;
  private Datum  fromDatum;
  private Datum  untilDatum;
  private Datum  completedDatum;
  
  private Repeat repeat;
  private String description = "";

  /**
   * Starts the task at today's Datum with empty until and completed Datum objects;
   * checkDatumChange calls equals on the current value, so these must exist before a date setter
   * runs.
   */
  public Task(String title, String category) {
    fromDatum      = Util.getTodayDatum();
    untilDatum     = new Datum();
    completedDatum = new Datum();
    this.title     = title;
    this.category  = category;
  }

  /**
   * Identity only: another task with the same fields is not equal. This overloads equals with a
   * Task parameter, so collections calling equals(Object) still use Object's identity test.
   */
  public boolean equals(Task t) {
    if (t == this) {
      return true;
    }
    return false;
  }

  public static boolean haveChanged() {
    return changed;
  }

  protected static void resetChanged() {
    changed = false;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    if (checkStringChange(this.title, title)) {
      this.title = title;
    }
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    // Carriage returns are stripped before the comparison, so text that differs only in \r counts
    // as unchanged.
    String neu = description.replaceAll("\r","");
    if (checkStringChange(this.description, neu)) {
      this.description = neu;
    }
  }

  public String getCategory() {
    return this.category;
  }

  public void setCategory(String category) {
    if (checkStringChange(this.category, category)) {
      this.category = category;
    }
  }

  public int getPriority() {
    return this.priority;
  }

  public void setPriority(int priority) {
    if (priority != this.priority) {
      this.priority = priority;
      changed = true;
    }
  }

  public Datum getFrom() {
    return fromDatum;
  }

  public void setFrom(Datum fromDatum) {
    if (checkDatumChange(this.fromDatum,fromDatum)) {
      this.fromDatum = fromDatum;
    }
  }
  public Datum getUntil() {
    return untilDatum;
  }

  public void setUntil(Datum untilDatum) {
    if (checkDatumChange(this.untilDatum,untilDatum)) {
      this.untilDatum = untilDatum;
    }
  }

  /**
   * Returns the result of clone() rather than the stored Repeat, and null when the task does not
   * repeat.
   */
  public Repeat getRepeat() {
    if (repeat != null) {
      return (Repeat)repeat.clone();
    }
    return null;
  }

  /**
   * A null argument drops the repeat; otherwise an existing Repeat is updated in place through
   * setAll, and a missing one is created by cloning the argument.
   */
  public void setRepeat(Repeat repeat) {
    if (checkRepeatChange(this.repeat, repeat)) {
      if (repeat == null) {
        this.repeat = null;
      }
      else {
        if (this.repeat != null) {
          this.repeat.setAll(repeat);
        }
        else {
          this.repeat = (Repeat)repeat.clone();
        }
      }
    }
  }

  public Datum getCompleted() {
    return completedDatum;
  }

  /**
   * Like setFrom and setUntil, stores the passed Datum reference itself rather than a copy.
   */
  public void setCompleted(Datum completedDatum) {
    if (checkDatumChange(this.completedDatum, completedDatum)) {
      this.completedDatum = completedDatum;
    }
  }
  
  /**
   * With matchCase the text is a regular expression that must match the whole title or
   * description, so "Buy" does not match "Buy milk" while "Buy.*" does. Otherwise it is a plain
   * substring test against lowercased text, and the caller must pass suchtext already lowercased.
   */
  public boolean search(String suchtext, boolean inTitle, boolean inDescription, boolean matchCase) {
    if (matchCase) {
      if (inTitle && title.matches(suchtext)) {
        return true;
      }
      if (inDescription && description.matches(suchtext)) {
        return true;
      }
    }
    else {
      if (inTitle && title.toLowerCase().contains(suchtext)) {
        return true;
      }
      if (inDescription && description.toLowerCase().contains(suchtext)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Brings a loaded description into the form setDescription produces: null becomes "" and
   * carriage returns are removed.
   */
  protected void convertOldDescription() {
    if (description == null) {
      description = "";
    }
    description = description.replaceAll("\r", "");
  }
  
  /**
   * Each Datum is rebuilt from its Date counterpart via convertFrom, then the Date is nulled; the
   * nested Repeat gets the same conversion. The changed flag is not touched.
   */
  protected void convertOldDates() {
    untilDatum = new Datum();
    untilDatum.convertFrom(until);
    until = null;
    
    fromDatum = new Datum();
    fromDatum.convertFrom(from);
    from = null;
    
    completedDatum = new Datum();
    completedDatum.convertFrom(completed);
    completed = null;
    
    if (repeat != null) {
      repeat.convertOldDates();
    }
  }
  
  private boolean checkDatumChange(Datum current, Datum neu) {
    if (!current.equals(neu)) {
      changed = true;
      return true;
    }
    else {
      return false;
    }
    
  }
  /**
   * Two non-null repeats differ when equals says so; otherwise they differ only when exactly one
   * is null, since two nulls give current == neu.
   */
  private boolean checkRepeatChange(Repeat current, Repeat neu) {
    if ( (current != null) && (neu != null) ) {
      if (!current.equals(neu)) {
        changed = true;
        return true;
      }
    }
    else if (current != neu) {
      changed = true;
      return true;
    }
    return false;
  }
  /**
   * Calls equals on current, so the stored value must not be null; a new null value counts as a
   * change.
   */
  private boolean checkStringChange(String current, String neu) {
    if (!current.equals(neu)) {
      changed = true;
      return true;
    }
    else {
      return false;
    }
  }

}
