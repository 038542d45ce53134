/*
 * Runs the task planner. main handles the help and licence switches and otherwise builds a
 * Machdas. The constructor finds the per-user data directory, creates the GUI and loads the
 * serialized configuration, first from the home directory and then from the working directory. It
 * then loads a task file named on the command line or in the configuration and shows the window.
 * Two task lists, current and completed ("old"), plus a category set are the shared state that
 * every load, save, merge, export and view change reads or replaces. The view state (showTasks and
 * the three filter fields) decides which list, with which filter, guiChangeTasks hands to the GUI.
 * Change flags on tasks, lists and categories drive the save prompts and are cleared after each
 * successful load or save.
 */
package ml.machdas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class Machdas
{
    /**
     * curTasks holds open tasks, both those due now and future ones; oldTasks holds completed
     * tasks. Loading refills them through setTasks, while resetData replaces them with new
     * objects.
     */
    private TaskList curTasks   = new TaskList();
    private TaskList oldTasks   = new TaskList();
    /**
     * Replaced as a whole by resetData and setCategories, and refilled in place by loadDataFile
     * through setCategories.
     */
    private TaskCategories categories = new TaskCategories();
    private TaskPriorities priorities = new TaskPriorities();
    /**
     * Path of the last task file that was loaded or saved successfully. null means no file yet,
     * which makes guiSaveFile open a save dialog and makes guiExit ask before saving even when
     * saveAtExit is set.
     */
    private String dataFilename;
    /**
     * Relative name resolved either against homeDir or against the working directory;
     * saveConfiguration picks which one.
     */
    private String configFilename = "machdas.conf";
    /**
     * Prefix ending in "\" on Windows or "/." elsewhere, so on Unix-like systems the config
     * becomes a hidden file: user.home "/home/u" gives "/home/u/." + "machdas.conf" =
     * "/home/u/.machdas.conf".
     */
    private String homeDir; 
    
    /**
     * null until a load succeeds; if both locations fail the constructor creates a fresh
     * Configuration, so from then on it is set.
     */
    private Configuration configuration;
    
    GUI gui;
    
    /**
     * One of CURRENT, FUTURE or PASSED. Besides choosing the displayed list, it decides which list
     * deletes go to, where saved selections are stored and which completion label exports use.
     */
    private int showTasks = CURRENT;
    /**
     * Reset values used by guiResetView are 0, ANY and a null category; the three filters are
     * passed together to the TaskList query methods.
     */
    private int minViewPriority = 0;
    private int typeFilter = ANY;
    private String categoryFilter;
    
    /**
     * The constant groups overlap in value (CURRENT, ONETIME, SEARCHCURTASKS and HTMLOVERVIEW are
     * all 1), so an int parameter must be read against the group its method expects.
     */
    protected final static int CURRENT = 1, FUTURE = 2, PASSED = 3;
    protected final static int SEARCHCURRENTLIST = 0, SEARCHCURTASKS = 1, SEARCHOLDTASKS = 2;
    /**
     * Compared against the results of gui.messageBox and gui.yesNoBox.
     */
    protected final static int CANCEL = 0, YES = 1, NO = 2;
    protected final static int ANY = 0, ONETIME = 1, REPEAT = 2;
    /**
     * The HTML types must stay the two lowest values, because guiExportSelection tests "type <=
     * HTMLDETAIL" to decide on HTML output and browser launch.
     */
    protected final static int HTMLOVERVIEW = 1, HTMLDETAIL = 2, TEXTOVERVIEW = 3, TEXTDETAIL = 4;
    protected final static int PRINTOVERVIEW = 1, PRINTDETAIL = 2;
    
    /**
     * Printed by the help and licence output and substituted for #PROGRAMVERSION# in exports; the
     * version written into task files comes from configuration.version instead.
     */
    public final static String version = "2.0";
    public final static String description = "Machdas - der einfache und effektive Tätigkeitsplaner";
    public final static String author = "Copyright (C) 2008 Max Mustermann\nMachdas enthält Icons von Erika Musterfrau.";
    public final static String licence = "Dieses Programm ist freie Software. Sie können es unter den Bedingungen der GNU General Public License, wie von der Free Software Foundation herausgegeben, weitergeben und/oder modifizieren, entweder unter Version 2 der Lizenz oder (wenn Sie es wünschen) jeder späteren Version.\n\nDie Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es Ihnen von Nutzen sein wird, aber OHNE JEDE GEWÄHRLEISTUNG - sogar ohne die implizite Gewährleistung der MARKTREIFE oder der EIGNUNG FÜR EINEN BESTIMMTEN ZWECK.\nDetails finden Sie in der GNU General Public License.\n\nSie sollten eine Kopie der GNU General Public License zusammen mit diesem Programm erhalten haben. Falls nicht, schreiben Sie an die Free Software Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA.";
    
    // Hauptfunktion und Programmübergaben
    public static void main(String[] args)
    {
        // More than one argument always prints the help text; a single argument is checked against
        // the help and licence switches.
        if (args.length > 0)
        {
            if ( (args.length > 1) ||
                 (args[0].equalsIgnoreCase("-h") || // help with parameter
                  args[0].equalsIgnoreCase("--hilfe") ||
                  args[0].equalsIgnoreCase("--help") ||
                  args[0].equalsIgnoreCase("/h") || // windows style parameter
                  args[0].equalsIgnoreCase("/?") ||
                  args[0].equalsIgnoreCase("/help") ||
                  args[0].equalsIgnoreCase("about")))
            {
                // Hilfe anzeigen
                System.out.println("Machdas - der einfache und effektive Tätigkeitsplaner\n" +
                                   "Version " + version + "\n" +
                                   author + "\n\n" +
                                   "Parameter:\n" +
                                   "[Dateiname]              angegebene Tätigkeitsliste bei Programmstart laden\n" +
                                   "-h, --hilfe,  --help     zeigt diese Informationsseite an\n" +
                                   "-l, --lizenz, --licence  zeigt die Programmlizenz an\n" +
                                   "Weitere Informationen finden Sie unter http://machdas.example/machdas.html.\n");
                // A single help switch is a normal request and exits with 0; the help printed
                // because of too many arguments exits with 1 to signal bad usage.
                if (args.length == 1)
                    System.exit(0); // help on request
                else
                    System.exit(1); // bad parameters
            }
            else if (args[0].equalsIgnoreCase("-l") ||
                     args[0].equalsIgnoreCase("--lizenz") ||
                     args[0].equalsIgnoreCase("--licence"))
            {
                // Lizenz anzeigen
                System.out.println(description + "\n" +
                                   "Version " + version + "\n" +
                                   author + "\n\n" +
                                   licence + "\n");
                // The program ends here without creating a window or touching any file.
                System.exit(0);
            }
        }
        
        // Any single argument not matched above, including an unknown switch, reaches the
        // constructor as a task file name.
        new Machdas(args);
        
        // Timer für Tageswechsel entfernen
        Util.removeNewDayTimer();
    }
    
    /**
     * The order matters: the GUI object must exist before the configuration and data are loaded,
     * because their failure paths show warning boxes. Data is loaded before gui.create, and the
     * task list is filled before gui.display, so the window appears with content.
     */
    public Machdas(String[] args)
    {
        // The empty string means "nothing to load" and is tested with equals("") further down.
        String fileToLoad = "";

        // Arbeitsverzeichnis für Daten herausfinden
        if (System.getProperty("file.separator").equals("\\"))
            homeDir = System.getProperty("user.home") + "\\";
        else
            homeDir = System.getProperty("user.home") + "/.";
        
        // GUI erstellen
        gui = new GUI(this);
        
        // Konfiguration laden
        if (loadConfiguration(homeDir + configFilename)) configuration.setConfigurationInHomeDir(); // erst ins Arbeitsverzeichnis schauen
        else loadConfiguration(configFilename); // und danach im Programmverzeichnis
        
        // Reached with null when neither the home-directory file nor the working-directory file
        // yielded a configuration.
        if (configuration != null)
        {
            // Filter beim Start laden
            if (configuration.loadFiltersAtStart) activateFilterConfiguration();
            
            // Falls auf Standarddatei geladen werden soll: Standarddatei herausfinden
            if (configuration.loadAtStart) fileToLoad = configuration.filename;
        }
        else
        {
            // The warning box is shown before the main window has been created.
            gui.warningBox("Die Konfigurationsdatei konnte nicht geladen werden!\n" +
                           "Bitte die Konfiguration im Einstellungen-Menü überprüfen.");
            // Konfiguration neu anlegen
            configuration = new Configuration();
            // Marks the new default configuration as unsaved, so the exit paths write it to disk.
            configuration.needsSave = true;
        }
        
        // Gegebene Datei ist wichtiger als Standarddatei
        if (args.length > 0) fileToLoad = args[0];
        
        // Daten laden
        if (!fileToLoad.equals(""))
        {
            // A file given on the command line takes priority over the configured default file,
            // since args[0] overwrote fileToLoad above.
            if (!loadData(fileToLoad))
            {
                // Konnte nicht geladen werden
                gui.warningBox("Machdas konnte die Tätigkeitsliste \"" + fileToLoad + "\" nicht laden!");
                // Falls back to the default categories, as if no file had been named at all.
                categories.addDefaultCategories();
            }
        }
        else
            categories.addDefaultCategories(); // nur Standardkategorien
        
        // Timer für Tageswechsel setzen
        Util util = new Util();
        // Util's timer calls timerNewDay, which forwards the day change to the GUI.
        util.setNewDayTimer(new Runnable() { public void run() { timerNewDay(); } });

        // ShutdownHook installieren
        Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { shutdownExit(); } });

        // Fenster erstellen
        gui.create();
        
        // Filter nun anwenden
        if (configuration.loadFiltersAtStart) {
            // The saved filters are copied again after gui.create, so they are in place for the
            // first guiChangeTasks below.
            typeFilter = configuration.filterType;
            minViewPriority = configuration.filterPriority;
            // categoryFilter is only overwritten when it is already non-null, which here means
            // activateFilterConfiguration set it; a null category leaves the view unfiltered by
            // category.
            if (categoryFilter != null) categoryFilter = configuration.filterCategory;
        }
        
        // Enables adding tasks before the first fill; guiChangeTasks then uses showTasks, which
        // starts as CURRENT.
        gui.enableAddTask(true, true);
        guiChangeTasks();
        
        // Shown last, after title, categories and task list are all in place.
        gui.display();
    }
    
    // Konfiguration laden
    // Funktionen ohne "gui" werden nicht direkt von der GUI aufgerufen
    
    private void activateFilterConfiguration() {
        // Copies the three saved filter values into the view state; it runs before the window
        // exists, so it does not refresh the task list itself.
        categoryFilter = configuration.filterCategory;
        minViewPriority = configuration.filterPriority;
        typeFilter = configuration.filterType;
    }
    
    /**
     * Returns true only when the stream produced an object and checkAndUpdate returned. A missing
     * file, an unreadable stream or an unknown class gives false. The field is assigned before
     * checkAndUpdate runs.
     */
    private boolean loadConfiguration(String filename)
    {
        // Datei öffnen; sie wird auch nach einem Lesefehler geschlossen
        try (FileInputStream fileIS = new FileInputStream(filename))
        {
            // The explicit close below and the automatic close of try-with-resources both act on
            // fileIS; closing a FileInputStream twice has no further effect.
            ObjectInputStream objectIS = new ObjectInputStream(fileIS);
            // Daten lesen
            configuration = (Configuration) objectIS.readObject();
            // Datei schließen
            fileIS.close();
            // Inhalt überprüfen
            configuration.checkAndUpdate();
            
            return true; // Einlesen erfolgreich
            
        } catch (ClassNotFoundException cnfe) {
        } catch (IOException ioe) {}
        
        return false; // Einlesen fehlgeschlagen
    }
    
    /**
     * Writes to the home directory if the configuration was loaded from there or the user asked
     * for it, otherwise to the working directory. For example, a configuration read from the
     * working directory with saveConfigurationInHomeDir false is written back to "machdas.conf"
     * relative to the working directory.
     */
    private boolean saveConfiguration()
    {
        // Wenn vorher keine Datei gefunden wurde, wird sie im Machdas
        // Programmverzeichnis abgelegt
        String configFilename;
        // This local configFilename shadows the field, so the field is reached through
        // this.configFilename.
        if (configuration.isConfigurationInHomeDir() || configuration.saveConfigurationInHomeDir)
            configFilename = homeDir + this.configFilename;
        else
            configFilename = this.configFilename;
        
        // In Dateisystem schreiben
        if (saveConfigurationFile(configFilename)) {
            // needsSave is cleared only on success, so a failed write is tried again at the next
            // exit.
            configuration.needsSave = false; // keine Notwendigkeit zum Speichern mehr
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns false on any exception, so runtime errors during serialization do not propagate to
     * the caller.
     */
    private boolean saveConfigurationFile(String filename)
    {
        // Datei zum schreiben öffnen; sie wird auch nach einem Schreibfehler geschlossen
        try (FileOutputStream fileOS = new FileOutputStream(filename))
        {
            ObjectOutputStream objectOS = new ObjectOutputStream(fileOS);
            // Objekt serialisieren
            objectOS.writeObject(configuration); // Objekt serialisieren
            // The flush pushes the ObjectOutputStream's internal buffer into the file before the
            // underlying file stream is closed; closing only fileOS would not write those buffered
            // bytes.
            objectOS.flush(); // Stream leeren
            // Datei schließen
            fileOS.close();
            
            return true; // Speichern erfolgreich
            
        } catch (IOException ioe) {
        } catch (Exception e) {}

        return false; // Speichern fehlgeschlagen
    }

    // Tätigkeitsliste lesen/speichern
    
    private boolean loadData(String dataFilename)
    {
        // On success all four change flags are cleared, so freshly loaded data does not trigger
        // save prompts, and the file becomes the current dataFilename. On failure dataFilename
        // keeps its old value.
        if (loadDataFile(dataFilename)) {
            // Alle Änderungen zurücksetzen
            curTasks.resetChanged();
            oldTasks.resetChanged();
            // Task change tracking is reset through a static call, so it covers all Task objects
            // at once, not a single list.
            Task.resetChanged();
            categories.resetChanged();
            this.dataFilename = dataFilename;
            return true;
        }
        
        return false;
    }
    
    /**
     * Loads straight into the program's main lists and category set.
     */
    private boolean loadDataFile(String filename)
    {
        // Laden in Standardlisten
        return loadDataFile(curTasks, oldTasks, categories, filename);
    }
    
    /**
     * Serves both the main lists and the empty temporary lists used by mergeTaskList. The file
     * holds, in this order, the current Vector, the old Vector, a TaskCategories object and an
     * optional float version. The input filter accepts only the listed classes and refuses
     * everything else through "!*"; a refused class makes readObject throw InvalidClassException,
     * an IOException, so the method returns false.
     */
    private boolean loadDataFile(TaskList currentList, TaskList oldList,
                                 TaskCategories categories, String filename)
    {
        // Stays 0 when the file ends before the version float, so both conversions in
        // checkAndUpdateTaskLists run, since 0 is below 1.2 and below 1.3.
        float fileVersion = 0;
        
        // Datei öffnen; sie wird auch nach einem Lesefehler geschlossen
        try (FileInputStream fileIS = new FileInputStream(filename))
        {
            ObjectInputStream objectIS = new ObjectInputStream(fileIS);
            // Nur die Klassen einer Tätigkeitsliste dürfen gelesen werden
            objectIS.setObjectInputFilter(ObjectInputFilter.Config.createFilter("ml.machdas.Task;ml.machdas.Datum;"
                + "ml.machdas.Repeat;ml.machdas.TaskCategories;java.util.Vector;java.util.Date;java.lang.String;java.lang.Object;!*"));
            
            // Daten lesen und die Listen erst ersetzen, wenn alles gelesen ist
            Vector<Task> readCurrent = (Vector<Task>)objectIS.readObject();
            // All three objects are read before any list is changed, so a failure during these
            // reads leaves the target lists untouched.
            Vector<Task> readOld = (Vector<Task>)objectIS.readObject();
            TaskCategories readCategories = (TaskCategories)objectIS.readObject();
            // Only the category strings are taken over; the TaskCategories object read from the
            // file is not kept.
            currentList.setTasks(readCurrent);
            oldList.setTasks(readOld);
            categories.setCategories(readCategories.getCategories());
            
            // This inner try separates a missing version float (EOFException, a file written
            // without one) from other read errors.
            try {
                // Programmversion lesen
                fileVersion = objectIS.readFloat();
                // Datei schließen
                fileIS.close();
                // Prüfen
                checkAndUpdateTaskLists(currentList, oldList, fileVersion);
                // The version was read, so only the conversions for versions older than this file
                // run.
                return true; // Einlesen erfolgreich
            } catch (EOFException eofe) {
                // Datei ohne Programmversion
                try {
                    // Datei schließen
                    fileIS.close();
                } catch (IOException ioe) {
                    // Even a failure while closing after EOF still counts as a successful load
                    // with version 0.
                    checkAndUpdateTaskLists(currentList, oldList, fileVersion);
                    return true; // Einlesen erfolgreich
                }
                // Prüfen
                checkAndUpdateTaskLists(currentList, oldList, fileVersion);
                return true; // Einlesen erfolgreich
            } catch (IOException ioe) {
                // Any other read error on the version float reports failure, although the lists
                // have already been set from the file at this point.
                return false; // Einlesen fehlgeschlagen
            }
            
        } catch (ClassNotFoundException cnfe) {
        } catch (EOFException eofe) {
        } catch (IOException ioe) {}
        
        return false; // Einlesen fehlgeschlagen
    }
    
    /**
     * The thresholds run in ascending order. For example, version 1.1 runs both conversions, 1.25
     * runs only convertOldDates, and 1.3 or higher runs none.
     */
    private void checkAndUpdateTaskLists(TaskList currentList, TaskList oldList, float fileVersion)
    {
        // Ungültige Beschreibungen konvertieren
        if (fileVersion < 1.2f)
        {
            currentList.convertInvalidDescriptions();
            oldList.convertInvalidDescriptions();
        }
        
        // Alte Datumsfelder konvertieren
        if (fileVersion < 1.3f)
        {
            currentList.convertOldDates();
            oldList.convertOldDates();
        }
    }
    
    /**
     * Mirrors loadData: after a successful write it clears every change flag and adopts the path
     * as dataFilename.
     */
    private boolean saveData(String dataFilename)
    {
        if (saveDataFile(curTasks, oldTasks, categories, dataFilename)) {
            // Alle Änderungen zurücksetzen
            curTasks.resetChanged();
            oldTasks.resetChanged();
            Task.resetChanged();
            categories.resetChanged();
            this.dataFilename = dataFilename;
            return true;
        }
        
        return false;
    }

    /**
     * Writes the same sequence that loadDataFile reads back. A NullPointerException, for example
     * from a null filename passed to FileOutputStream, is turned into false.
     */
    private boolean saveDataFile(TaskList currentList, TaskList oldList,
                                 TaskCategories categories, String filename)
    {
        // Datei zum schreiben öffnen; sie wird auch nach einem Schreibfehler geschlossen
        try (FileOutputStream fileOS = new FileOutputStream(filename))
        {
            ObjectOutputStream objectOS = new ObjectOutputStream(fileOS);
            // Objekte serialisieren
            objectOS.writeObject(currentList.getTasks()); // Tasks (Vector)
            objectOS.writeObject(oldList.getTasks()); // alte Tasks
            objectOS.writeObject(categories); // Kategorien (Object)
            // This float is read back as fileVersion and decides which conversions run on load.
            objectOS.writeFloat(configuration.version); // Programmversion
            // Stream leeren
            objectOS.flush();
            // Datei schließen
            fileOS.close();
            
            return true; // Speichern erfolgreich
                        
        } catch (IOException ioe) {
        } catch (NullPointerException npe) {}

        return false; // Speichern fehlgeschlagen
    }
    
    /**
     * Builds a category set from only the categories of the chosen tasks. In the PASSED view the
     * tasks go into the old-list slot, so reopening the file keeps them completed; the other slot
     * is written as an empty list. dataFilename and the change flags are not touched.
     */
    private boolean saveSelectedTasks(TaskList tasks, String filename)
    {
        // Kategorien reinschreiben
        TaskCategories categories = new TaskCategories();
        
        // getTask returns null past the end; the post-increment makes the first call use index 0,
        // and the loop stops at the first null.
        int index = 0;
        Task task; 
        while ((task = tasks.getTask(index++)) != null)
            categories.addCategory(task.getCategory());
        
        if (showTasks != PASSED) return saveDataFile(tasks, new TaskList(), categories, filename);
        else                     return saveDataFile(new TaskList(), tasks, categories, filename);
    }
    
    /**
     * Loads into fresh temporary lists, then appends each imported task to the main lists and adds
     * each category. It returns the total count from both lists, for example 3 current plus 2 old
     * gives 5. A readable file without tasks gives 0, and a failed load gives -1.
     */
    private int mergeTaskList(String filename)
    {
        TaskList importedCur = new TaskList();
        TaskList importedOld = new TaskList();
        int count = 0;
        TaskCategories importedCategories = new TaskCategories();
        Task task, old;
        
        // When loading fails, nothing is added to the main lists.
        if (loadDataFile(importedCur, importedOld, importedCategories, filename))
        {
            int index = 0;
            while ((task = importedCur.getTask(index++)) != null) {
                count++;
                curTasks.addTask(task);
            }
            
            index = 0;
            while ((old = importedOld.getTask(index++)) != null) {
                count++;
                oldTasks.addTask(old);
            }
            
            index = 0;
            String s;
            while ((s = importedCategories.getCategory(index++)) != null)
                categories.addCategory(s);
            
            // Counts every imported task, whether or not an equal task already existed, since
            // addTask is called for each one.
            return count;
        }
        
        return -1; // Machdas-Datei konnte nicht geladen werden
    }
    
    /**
     * Builds the output from three template files obtained by replacing "##" in templatePath. For
     * example, "export/template-overview-html##.html" becomes "...html-beginning.html",
     * "...html-middle.html" and "...html-end.html". The beginning and end are copied once each,
     * the middle once per task. Returns null on success or an error text that the caller shows.
     */
    private String exportTaskList(TaskList tasks, String templatePath, String outputPath, boolean html)
    {
        int index = 0;
        String completedLabel;
        
        // In the completed view the column holds the completion date; otherwise it holds the last
        // completion date of repeating tasks.
        if (showTasks != PASSED) completedLabel = "zuletzt durchgeführt";
        else                     completedLabel = "abgeschlossen am";
        
        String fileName;
        // An empty string stands in for #FILENAME# when the list has never been saved or loaded.
        if (dataFilename == null) fileName = ""; else fileName = dataFilename;

        try
        {
            // Header
            BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(templatePath.replaceFirst("##", "-beginning")), "UTF8"));
            // The output file is opened only after the beginning template, so a missing beginning
            // template leaves outputPath untouched.
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), "UTF8"));
            
            String sLine, sOutput;
            while ((sLine = input.readLine()) != null)
            {                
                sOutput = Util.subStringReplace(sLine, "#PROGRAMNAME#", "Machdas");
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMVERSION#", version);
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMDESCRIPTION#", description);
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMAUTHOR#", author);
                // Among the header fields, only the file name gets the html flag; the fixed
                // program texts are inserted as they are.
                sOutput = Util.subStringReplace(sOutput, "#FILENAME#", fileName, html);
                sOutput = Util.subStringReplace(sOutput, "#TODAY#", Util.dateToText(Util.getToday()));
                sOutput = Util.subStringReplace(sOutput, "#COLUMNCOMPLETED#", completedLabel);
                
                // Lines are always ended with "\n", whatever the platform.
                output.write(sOutput + "\n");
            }
            
            input.close();
            
            // Tätigkeitsdaten
            Task task;
            // Every task re-opens and re-reads the middle template from disk.
            while ((task = tasks.getTask(index++)) != null)
            {
                String repeatText;
                String repeatBegin;
                String repeatEnd;
                String showForDays;
                String completedText;
                // This local description shadows the static program description inside the loop
                // only; the header and footer outside use the static field.
                String description = task.getDescription();
                
                // One-time tasks leave the repeat fields blank and show "-" as the repeat text.
                // Their completed column is "-" unless the completed view is exported.
                if (task.getRepeat() == null) {
                    repeatText = "-";
                    repeatBegin = "";
                    repeatEnd = "";
                    showForDays = "";
                    
                    if (showTasks != PASSED) completedText = "-";
                    else completedText = task.getCompleted().toString();
                }
                else {
                    // Repeating tasks must have begin and end dates and, outside the completed
                    // view, a last completion date, since toString is called on each of them.
                    repeatText = Util.repeatToText(task.getRepeat());
                    repeatBegin = task.getRepeat().getBegin().toString();
                    repeatEnd = task.getRepeat().getEnd().toString();
                    showForDays = String.valueOf(task.getRepeat().getShowForXdays());
                    
                    // Erledigt oder zuletzt durchgeführt
                    if (showTasks != PASSED) completedText = task.getRepeat().getLastCompleted().toString();
                    else completedText = task.getCompleted().toString();
                }
                
                String fromText  = task.getFrom().toString();
                String untilText = task.getUntil().toString();
                
                // Re-opened for each task so the middle part is copied from its first line again.
                input = new BufferedReader(new InputStreamReader(new FileInputStream(templatePath.replaceFirst("##", "-middle")), "UTF8"));

                while ((sLine = input.readLine()) != null)
                {
                    sOutput = Util.subStringReplace(sLine, "#TITLE#", task.getTitle(), html);
                    sOutput = Util.subStringReplace(sOutput, "#CATEGORY#", task.getCategory(), html);
                    sOutput = Util.subStringReplace(sOutput, "#FROM#", fromText);
                    sOutput = Util.subStringReplace(sOutput, "#UNTIL#", untilText);
                    // The task's priority is used directly as an index into the priority names, so
                    // it must lie within that array.
                    sOutput = Util.subStringReplace(sOutput, "#PRIORITY#", priorities.getPriorityArray()[task.getPriority()]);
                    sOutput = Util.subStringReplace(sOutput, "#DESCRIPTION#", description, html);
                    sOutput = Util.subStringReplace(sOutput, "#REPEAT#", repeatText);
                    sOutput = Util.subStringReplace(sOutput, "#REPEATBEGIN#", repeatBegin);
                    sOutput = Util.subStringReplace(sOutput, "#REPEATEND#", repeatEnd);
                    sOutput = Util.subStringReplace(sOutput, "#SHOWFORXDAYS#", showForDays);
                    sOutput = Util.subStringReplace(sOutput, "#COLUMNCOMPLETED#", completedLabel);
                    sOutput = Util.subStringReplace(sOutput, "#COMPLETED#", completedText);
                    
                    // Each template line produces exactly one output line, with every placeholder
                    // on it replaced.
                    output.write(sOutput + "\n");
                }
                
                input.close();
            }
            
            // Fuss
            input = new BufferedReader(new InputStreamReader(new FileInputStream(templatePath.replaceFirst("##", "-end")), "UTF8"));
            
            // The footer accepts the same placeholders as the header.
            while ((sLine = input.readLine()) != null)
            {
                sOutput = Util.subStringReplace(sLine, "#PROGRAMNAME#", "Machdas");
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMVERSION#", version);
                // Outside the task loop, description refers to the static program description
                // again.
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMDESCRIPTION#", description);
                sOutput = Util.subStringReplace(sOutput, "#PROGRAMAUTHOR#", author);
                sOutput = Util.subStringReplace(sOutput, "#FILENAME#", fileName, html);
                sOutput = Util.subStringReplace(sOutput, "#TODAY#", Util.dateToText(Util.getToday()));
                sOutput = Util.subStringReplace(sOutput, "#COLUMNCOMPLETED#", completedLabel);
                
                output.write(sOutput + "\n");
            }
            
            input.close();
            // The output file is closed only after the footer; an IOException in any part skips to
            // the returned error message.
            output.close();
        }
        catch (IOException e) { return "Speichern in \"" + outputPath + "\" oder Laden der Templates \"" + templatePath + "\" fehlgeschlagen!"; }
        
        // A null result tells guiExportSelection that the export worked.
        return null;
    }
    
    /**
     * Replaces all containers with new objects instead of clearing them, and drops the file name.
     * The change flags are reset after the default categories are added, so any change those
     * additions record does not prompt for saving.
     */
    private void resetData()
    {
        curTasks = new TaskList();
        oldTasks = new TaskList();
        categories = new TaskCategories();
        categories.addDefaultCategories();
        priorities = new TaskPriorities();
        dataFilename = null;
        Task.resetChanged();
        categories.resetChanged();
        curTasks.resetChanged();
        oldTasks.resetChanged();
    }
    
    // Getter
    
    protected Configuration getConfiguration() { return configuration; }
    
    protected TaskPriorities getPriorities() { return priorities; }
    
    protected TaskCategories getCategories() { return categories; }
    
    // Setter
    
    protected void setCategories(TaskCategories categories) { this.categories = categories; }
    
    // Daten übergeben/transportieren

    protected void moveTaskToOld(Task task) {
        // The task is added to the old list before it is removed from the current list.
        oldTasks.addTask(task);
        curTasks.removeTask(task);
    }
    
    protected void moveTaskToCur(Task task) {
        // Reactivating a task records today's date in its completed field before it moves back to
        // the current list.
        task.setCompleted(Util.getTodayDatum());
        curTasks.addTask(task);
        oldTasks.removeTask(task);
    }
    
    // Timer
    
    protected void timerNewDay()
    {
        // Called from the day-change timer set in the constructor.
        gui.timerNewDay();
    }
    
    // Programm
    
    final void shutdownExit()
    {
        // Konfiguration speichern
        if (configuration.needsSave)
            if (!saveConfiguration()) System.out.println("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
        
        // Tätigkeitsliste speichern
        if (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged())
            if (configuration.saveAtExit) saveDataFile(curTasks, oldTasks, categories, dataFilename);
    }
    
    /**
     * Used while the GUI still exists. With saveAtExit set it saves without asking; otherwise a
     * yes/no box decides. Only NO skips saving, and any other answer falls through to guiSaveFile.
     */
    protected void guiShutdownExit() // GUI-Exit, GUI ist noch vorhanden
    {
        // Konfiguration speichern
        if (configuration.needsSave)
            if (!saveConfiguration()) gui.warningBox("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
        
        // Tätigkeitsliste speichern
        if (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged())
        {
            // Frage "Liste speichern?"
            if (!configuration.saveAtExit)
            {
                // Ja/Nein
                switch (gui.yesNoBox("Veränderte Tätigkeitsliste vor dem Beenden speichern?", "Machdas wird geschlossen!"))
                {
                    case YES: break; // Speichern
                    case NO: return; // nicht Speichern
                }
            }            

            // Speichern
            guiSaveFile();
        }
    }
    
    /**
     * Returns whether the program may close: false when an edit window refuses to close, when the
     * user cancels, or when saving fails or its dialog is dismissed. The configuration is saved
     * before the edit windows are checked, so it is written even if the exit is then cancelled.
     */
    protected boolean guiExit() // GUI-Exit, GUI ist noch vorhanden
    {
        // Konfiguration speichern
        if (configuration.needsSave)
            if (!saveConfiguration()) gui.warningBox("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
        
        // zuerst Tasks speichern, dann Fenster schließen
        if (!gui.closeEditWindows()) return false;
        
        // Tätigkeitsliste speichern
        if (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged())
        {
            // Frage "Liste speichern?"
            if (!configuration.saveAtExit || dataFilename == null)
            {
                // Ja/Nein/Abbruch
                switch (gui.messageBox("Veränderte Tätigkeitsliste vor dem Beenden speichern?", "Machdas beenden"))
                {
                    case YES: break; // Speichern
                    case NO:
                        // nicht speichern && alles zurücksetzen
                        Task.resetChanged();
                        // Clearing the flags keeps the shutdown hook from saving the data the user
                        // just chose to discard.
                        curTasks.resetChanged();
                        oldTasks.resetChanged();
                        categories.resetChanged();
                        return true;
                    // CANCEL keeps the program running with all data unchanged.
                    case CANCEL: return false; // Abbruch
                }
            }            

            // Speichern
            return guiSaveFile();
        }
        else
            return true;
    }
    
    /**
     * Does nothing while an edit window refuses to close. A changed list is discarded only after a
     * successful save or an explicit NO; a failed save, a dismissed save dialog or CANCEL keeps
     * the current data.
     */
    protected void guiNewFile()
    {
        // zuerst Tasks speichern, dann Fenster schließen
        if (!gui.closeEditWindows()) return;
        
        if (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged())
        {
            // Frage speichern
            int messageBox = gui.messageBox("Veränderte Tätigkeitsliste speichern?", "Neue Tätigkeitsliste erstellen");
            // After YES, the reset happens only if guiSaveFile succeeded; otherwise the old list
            // stays open.
            if (messageBox == YES)
            {
                // Speichern
                if (guiSaveFile())
                {
                    // Speichern erfolgreich
                    resetData();
                    guiResetView();
                    dataFilename = null;
                }
            }
            else if (messageBox == NO)
            {
                // nicht Speichern
                resetData();
                guiResetView();
                dataFilename = null;
            }
            else return; // Abbruch
        }
        else
        {
            resetData();
            guiResetView();
            dataFilename = null;
        }
    }
    
    /**
     * Follows the same rules as guiNewFile: with unsaved changes, loading proceeds only after a
     * successful save or an explicit NO.
     */
    protected void guiLoadFile()
    {
        // zuerst Tasks speichern, dann Fenster schließen
        if (!gui.closeEditWindows()) return;
        
        if (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged())
        {
            // Frage speichern
            int messageBox = gui.messageBox("Veränderte Tätigkeitsliste speichern?", "Andere Tätigkeitsliste laden");
            if (messageBox == YES) {
                // Speichern
                if (guiSaveFile()) doLoadFile(); // Speichern erfolgreich
            }
            else if (messageBox == NO) { // nicht Speichern
                doLoadFile();
            }
            else return; // Abbruch
        } else {
            doLoadFile();
        }
    }
    
    /**
     * A dismissed dialog (null) does nothing. On failure a warning is shown; on success the title,
     * category list and view are updated to the new file.
     */
    private void doLoadFile()
    {
        String fileName = gui.LoadDialog();
        if (fileName != null)
        {
            if (!loadData(fileName))
            {
                // Fehler beim Einlesen
                gui.warningBox("Laden fehlgeschlagen!");
            }
            else
            {
                // Fenstertitel setzen, Kategorien aktualisieren, Ansicht zurücksetzen
                gui.changeWindowTitle(fileName);
                // The category list of the GUI is refreshed before guiResetView redraws the tasks.
                gui.changeCategories(categories);
                guiResetView();
            }
        }
    }
       
    /**
     * Saves silently under the current name and asks for one only when there is none. This local
     * shadows the field; saveData updates the field on success. Returns false when the dialog is
     * dismissed or the save fails.
     */
    protected boolean guiSaveFile()
    {
        // Ohne Dateinamen Speichern-Dialog anzeigen
        String dataFilename = this.dataFilename;
        if (dataFilename == null)
            dataFilename = gui.SaveDialog(null);
        
        if (dataFilename != null)
        {
            if (!saveData(dataFilename))
            {
                // Nicht gespeichert
                gui.warningBox("Speichern fehlgeschlagen!");
                return false;
            }
            else
            {
                // Fenstertitel setzen
                gui.changeWindowTitle(dataFilename);
                return true;
            }
        }

        return false;
    }
    
    /**
     * The dialog starts with the current name; on success saveData switches dataFilename to the
     * new path, and the window title follows it.
     */
    protected void guiSaveFileAs() 
    {
        // Machdas-Tätigkeitsliste unter neuem Dateinamen speichern
        String fileName = gui.SaveDialog(dataFilename);
        
        if (fileName != null)
        {
            if (!saveData(fileName))
            {
                // Nicht gespeichert
                gui.warningBox("Speichern fehlgeschlagen!");
            }
            else
            {
                // Fenstertitel setzen
                gui.changeWindowTitle(fileName);
            }
        }
    }
    
    /**
     * After a merge the view is reset to the unfiltered current list. The message uses the
     * singular text only for exactly one task; 0 and counts above 1 use the plural form.
     */
    protected void guiMergeTaskList() // Datei einlesen
    {
        String fileName = gui.LoadDialog();
        if (fileName != null)
        {
            int imported = mergeTaskList(fileName);
            if (imported == -1) {
                // Datei konnte nicht importiert werden
                gui.warningBox("Import fehlgeschlagen!");
            } else {
                // Ansicht korrekt zurücksetzen
                guiResetView();
                guiChangeTasks();
                
                // Infotext an GUI
                if (imported == 1) gui.infoMessage("Eine Tätigkeit wurde importiert.", true);
                else               gui.infoMessage(imported + " Tätigkeiten wurden importiert.", true);
            }
        }
    }
    
    /**
     * Saving a selection writes a separate file and does not change the open file name or the
     * change flags.
     */
    protected void guiSaveSelection(TaskList tasks)
    {
        String fileName = gui.SaveDialog("");
        if (fileName != null)
            if (!saveSelectedTasks(tasks, fileName)) gui.warningBox("Speichern fehlgeschlagen!");
    }
    
    /**
     * A type outside the four export constants leaves templatePath empty, and opening the template
     * then fails with the returned error message.
     */
    protected void guiExportSelection(TaskList tasks, int type)
    {
        String templatePath = "";
        
        switch (type)
        {
            case HTMLOVERVIEW : templatePath = "export/template-overview-html##.html"; break;
            case HTMLDETAIL   : templatePath = "export/template-detail-html##.html"; break;
            case TEXTOVERVIEW : templatePath = "export/template-overview-txt##.txt"; break;
            case TEXTDETAIL   : templatePath = "export/template-detail-txt##.txt"; break;
        }
        
        String outputPath = gui.ExportDialog("", type);
        
        if (outputPath != null)
        {
            // The html flag is true for HTMLOVERVIEW (1) and HTMLDETAIL (2).
            String exportError = exportTaskList(tasks, templatePath, outputPath, (type <= HTMLDETAIL)); // HTML = true
            
            if (exportError != null) gui.warningBox(exportError);
            else
            {
                // Browser starten als Standard für HTML, nicht wenn Option dies abstellt
                if ((type <= HTMLDETAIL) && configuration.launchBrowserAfterHtmlExport)
                    if (!Util.launchBrowser(outputPath)) gui.warningBox("Die Datei " + outputPath + " konnte nach dem Exportieren nicht automatisch geöffnet werden!");
            }
        }
    }
    
    /**
     * If the printer driver is not configured, the user is first asked to configure it. The state
     * is then checked again, since that step may end without a configured driver, in which case
     * nothing is printed.
     */
    protected void guiPrintSelection(TaskList tasks, int type)
    {
        PrintTaskList printList = new PrintTaskList();

        // bei fehlender Konfiguration, Drucker erst konfigurieren
        if (!configuration.printerConfiguration.driverIsConfigured()) gui.configurePrinter();
        
        // Listen drucken, wenn Drucker jetzt konfiguriert wurde
        if (configuration.printerConfiguration.driverIsConfigured()) {
            switch (type) {
                case PRINTOVERVIEW : printList.printOverview(this, tasks, dataFilename, configuration.printerConfiguration); break;
                case PRINTDETAIL   : printList.printDetail(this, tasks, dataFilename, configuration.printerConfiguration); break;
            }
        }
    }
    
    /**
     * Sets the view state first (current tasks, no filters) and only then refreshes the GUI, so
     * guiChangeTasks reads the new values.
     */
    protected void guiResetView() // Ansicht initialisieren
    {
        showTasks = CURRENT;
        minViewPriority = 0;
        categoryFilter = null;
        typeFilter = ANY;
        
        // GUI aktualisieren
        gui.resetView();
        gui.changeWindowTitle(dataFilename);
        gui.changeCategories(categories);
        guiChangeTasks();
    }
    
    /**
     * The result is not reported, and needsSave is cleared only when the write succeeds.
     */
    protected void guiSaveConfiguration() {
        saveConfiguration();
    }
    
    /**
     * Each filter setter refreshes the list at once through guiChangeTasks and keeps the current
     * showTasks.
     */
    protected void guiMinPriortyChange(int minViewPriority)
    {
        this.minViewPriority = minViewPriority;
        guiChangeTasks();
    }
    
    protected void guiTypeFilterChange(int typeFilter)
    {
        this.typeFilter = typeFilter;
        guiChangeTasks();
    }
    
    protected void guiFilterCategoryChange(String categoryFilter)
    {
        this.categoryFilter = categoryFilter;
        guiChangeTasks();
    }
    
    /**
     * Returns the number of hits and replaces the shown tasks only when there is at least one.
     * Searching current or completed tasks also switches showTasks to the list that was searched,
     * so later deletes and completions go to that list. An unknown mode returns 0.
     */
    protected int guiSearchRequest(int mode, String query, boolean searchTitle, boolean searchDescription, boolean searchCategory)
    {
        switch (mode)
        {
            case SEARCHCURRENTLIST:
                // durchsucht die GUI-TaskList
                TaskList searchList = new TaskList();
                // The GUI's tasks are copied into a temporary TaskList only to use its search.
                searchList.setTasks(gui.getTasks()); // Tasks der GUI in TaskList
                Vector vector = searchList.searchTasks(query, searchTitle, searchDescription, searchCategory);
                if (!vector.isEmpty()) {
                    gui.setTaskSelectorRadioButtons(SEARCHCURRENTLIST);
                    gui.setTasks(vector);
                }
                return vector.size();
                
            case SEARCHCURTASKS:
                // durchsucht die aktuellen Tätigkeiten
                vector = curTasks.searchTasks(query, searchTitle, searchDescription, searchCategory);
                // Ansicht korrigieren falls nötig
                if (showTasks == PASSED) {
                    // Leaving the completed view re-sorts for current tasks and enables adding
                    // again.
                    showTasks = CURRENT;
                    gui.sortTasks(showTasks);
                    gui.enableAddTask(true, false);
                }
                if (!vector.isEmpty()) {
                    gui.setTaskSelectorRadioButtons(SEARCHCURRENTLIST);
                    gui.setTasks(vector);
                }
                return vector.size();
                
            case SEARCHOLDTASKS:
                // durchsucht die erledigten Tätigkeiten
                vector = oldTasks.searchTasks(query, searchTitle, searchDescription, searchCategory);
                // Ansicht korrigieren falls nötig
                if (showTasks != PASSED) {
                    // Entering the completed view disables adding before re-sorting.
                    showTasks = PASSED;
                    gui.enableAddTask(false, false);
                    gui.sortTasks(showTasks);
                }
                if (!vector.isEmpty()) {
                    gui.setTaskSelectorRadioButtons(SEARCHCURRENTLIST);
                    gui.setTasks(vector);
                }
                return vector.size();
        }
        
        return 0;
    }
    
    /**
     * Refills the task list for the mode stored in showTasks; any other value leaves the GUI
     * unchanged.
     */
    protected void guiChangeTasks()
    {
        // Tätigkeiten je nach showTasks auf GUI schreiben
        switch (showTasks)
        {
            case CURRENT: guiChangeToCurTasks(); break;
            case FUTURE:  guiChangeToFutTasks(); break;
            case PASSED:  guiChangeToOldTasks(); break;
        }
    }
    
    protected void guiChangeToOldTasks()
    {
        // Adding is disabled in the completed view; its tasks come from oldTasks through
        // getFilteredTasks.
        showTasks = PASSED;
        gui.enableAddTask(false, false);
        gui.sortTasks(showTasks);
        gui.setTaskSelectorRadioButtons(showTasks);
        gui.setTasks(oldTasks.getFilteredTasks(minViewPriority, categoryFilter, typeFilter));
    }
    
    protected void guiChangeToCurTasks()
    {
        showTasks = CURRENT;
        gui.sortTasks(showTasks);
        gui.setTaskSelectorRadioButtons(showTasks);
        // Current and future views both read curTasks, split by getCurTasks and getFutTasks.
        gui.setTasks(curTasks.getCurTasks(minViewPriority, categoryFilter, typeFilter));
        gui.enableAddTask(true, false);
    }
    
    protected void guiChangeToFutTasks()
    {
        showTasks = FUTURE;
        gui.sortTasks(showTasks);
        gui.setTaskSelectorRadioButtons(showTasks);
        gui.setTasks(curTasks.getFutTasks(minViewPriority, categoryFilter, typeFilter));
        gui.enableAddTask(true, false);
    }
    
    protected void guiTaskDeleted(Task task)
    {
        // The list is chosen by showTasks, so it must match the list the shown task came from,
        // which the view-switching methods keep true.
        if (showTasks == PASSED) oldTasks.removeTask(task);
        else                     curTasks.removeTask(task);
    }
    
    protected void guiTaskAdded(Task task)
    {
        // Task in Hauptliste speichern
        curTasks.addTask(task);
    }
    
    protected void guiTaskReactivated(Task task)
    {
        // Reactivation only acts in the completed view; otherwise it prints a message and leaves
        // both lists unchanged.
        if (showTasks == PASSED) moveTaskToCur(task);
        else System.out.println("Fehler im GUI: gültigen Task reaktivieren?");
    }

    /**
     * Returns true when the task should stay visible in the current view. A repeating task gets
     * today as its last completion, then calcNext moves it to its next occurrence. Without a next
     * occurrence it moves to the old list. For example, a next "from" date equal to today stays
     * visible in CURRENT (compare gives 0), while a later date is visible only in FUTURE. One-time
     * tasks always move to the old list.
     */
    protected boolean guiTaskCompleted(Task task)
    {
        // nur wiederholte Task
        if (task.getRepeat() != null)
        {
            Repeat repeat = task.getRepeat();
            repeat.setLastCompleted(Util.getTodayDatum());
            task.setRepeat(repeat);
            
            // nächste Aufgabe finden
            if (!task.getRepeat().calcNext(task))
            {
                // falls keine Wiederholung mehr gefunden
                task.setCompleted(Util.getTodayDatum());
                // Returning false tells the caller the task has left the shown list.
                moveTaskToOld(task);
                return false;
            }
            else {
                // Task passt noch in Ansicht
                if (showTasks == CURRENT && task.getFrom().compare(Util.getTodayDatum()) <= 0) return true;
                else if (showTasks == FUTURE && task.getFrom().compare(Util.getTodayDatum()) > 0) return true;
                else return false;
            }
        }
        // Task ist einmalig und muss auf alte Tasks umgesetzt werden
        else {
            task.setCompleted(Util.getTodayDatum());
            moveTaskToOld(task);
            return false;
        }
    }
    
    /**
     * Completes the task without looking at its repeat settings, so a repeating task also moves to
     * the old list. The result is always false.
     */
    protected boolean guiTaskCompletedNoRepeatCheck(Task task)
    {
        // Task ohne Wiederholungsprüfung erledigen
        task.setCompleted(Util.getTodayDatum());
        moveTaskToOld(task);
        return false;
    }
    
    protected int getShowTasks() { return showTasks; }
    
    protected GUI getGui() { return gui; }
}
