package ml.machdas;

/**
 * Empfängt die Änderungen einer TaskList.
 */
public interface ITaskListCommandProxy {
  public void addTask(Task task);

  public void removeTask(Task task);

  public void updateTask(Task task);

  public void updateTasks();
}
