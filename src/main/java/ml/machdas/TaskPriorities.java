package ml.machdas;

/**
 * Namen der Prioritätsstufen; der Index ist der Prioritätswert einer Tätigkeit.
 */
public class TaskPriorities {
  private String[] priorities = { "sehr niedrig", "niedrig", "normal", "hoch", "sehr hoch" };

  public String[] getPriorityArray() {
    return priorities;
  }
}
