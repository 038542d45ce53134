/*
 * Static helpers around dates and text. init computes a cached today/tomorrow pair plus the
 * current and next year and month as strings; it runs at class load and again whenever NewDayTask
 * fires at tomorrow. textToDate turns short user input into a Date by trying formats in a fixed
 * order. The remaining methods format dates and repeats as German text, derive calendar grid data,
 * replace substrings and start a web browser.
 */
package ml.machdas;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Util {

  private static String year; // aktuelles Jahr zum Einlesen von Daten
  private static String nextYear; // nächstes Jahr zum Einlesen von Daten
  /**
   * month and nextMonth run 1 to 12 without a leading zero; in December nextMonth wraps to "1"
   * while year stays, which textToDate covers with nextYear.
   */
  private static String month; // aktueller Monat zum Einlesen von Daten
  private static String nextMonth; // nächster Monat zum Einlesen von Daten

  private static Date   today = new Date();
  private static Datum  todayDatum = new Datum();
  private static Date   tomorrow = new Date();
  private static Datum  tomorrowDatum = new Datum();
  private static Timer  timer = new Timer();
  private static Runnable newDayListener;

  private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
  private static String[] monthNames = new String[] {
    "Januar",
    "Februar",
    "März",
    "April",
    "Mai",
    "Juni",
    "Juli",
    "August",
    "September",
    "Oktober",
    "November",
    "Dezember"
  };
  /**
   * Sunday sits at index 0 and 7, so getDaysShortName serves both 0 to 6 with Sunday first and 1
   * to 7 with Monday first.
   */
  private static String[] dayShortNames = new String[] {
    "So",
    "Mo",
    "Di",
    "Mi",
    "Do",
    "Fr",
    "Sa",
    "So"
  };

  /**
   * Indexes into the array from getMonthInfos.
   */
  public static final int FIRSTDAY = 0;
  public static final int NROFDAYS = 1;
  public static final int LASTDAYBEFORE = 2;
  /**
   * Indexes into the array from getDateInfos, in the order createDate(int[]) reads it.
   */
  public static final int DAY = 0;
  public static final int MONTH = 1;
  public static final int YEAR = 2;

  static {
    init();
  }

  /**
   * Synchronized like getToday and getTodayDatum, so those getters do not read between updates.
   * tomorrow is today plus one calendar day, rolling over month and year ends.
   */
  private static synchronized void init() {
    todayDatum.setTo(Calendar.getInstance());
    today = todayDatum.toDate();

    Calendar c = todayDatum.toCalendar();
    c.add(Calendar.DATE,1);
    tomorrowDatum.setTo(c);
    tomorrow = c.getTime();
    
    Calendar today1 = todayDatum.toCalendar();
    year = String.valueOf(today1.get(Calendar.YEAR));
    month = String.valueOf(today1.get(Calendar.MONTH)+1);
    today1.add(Calendar.YEAR,1);
    nextYear = String.valueOf(today1.get(Calendar.YEAR));
    today1 = todayDatum.toCalendar();
    today1.add(Calendar.MONTH,1);
    nextMonth = String.valueOf(today1.get(Calendar.MONTH)+1);
  }

  public static synchronized Date getToday() {
    return (Date) today.clone();
  }
  
  public static synchronized Datum getTodayDatum() {
    return (Datum) todayDatum.clone();
  }
  
  /**
   * null ranks after any date: compareDate(null, d) is 1, compareDate(d, null) is -1, two nulls
   * give 0.
   */
  public static int compareDate(Date d1,Date d2) {
    if (d1 == null) {
      if (d2 == null) {
        return 0;
      }
      else {
        return 1;
      }
    }
    else {
      if (d2 == null) {
        return -1;
      }
      else {
        return d1.compareTo(d2);
      }
    }
  }
  
  public static int compareToday(Date d) {
    return compareDate(d,today);
  }

  public static String dateToText(Date d) {
    try {
      return sdf.format(d);
    }
    catch (Exception e) {
      return "-";
    }
  }
  
  public static Datum textToDatum(String text) {
    Datum result = new Datum();
    result.setTo(textToDate(text));
    return result;
  }
  
  /**
   * Tries in order: full dates with two- or four-digit year; text ending in a dot plus the year
   * ("5.3." gets the year appended); text without that dot plus "." and the year; a bare day plus
   * month and year; finally a day count. A completed date before today is retried with nextYear.
   */
  public static synchronized Date textToDate(String t) {
    Date d;
    
    d = checkDate(t,"dd.MM.yy");
    if (d != null) { return d; }
    d = checkDate(t,"dd.MM.yyyy");
    if (d != null) { return d; }
    d = checkDate(t + year,"dd.MM.yyyy");
    if (d != null) {
      if (d.before(today)) {
        d = checkDate(t + nextYear,"dd.MM.yyyy");
      }
      return d;
    }
    d = checkDate(t + "." + year,"dd.MM.yyyy");
    if (d != null) {
      if (d.before(today)) {
        d = checkDate(t + "." + nextYear,"dd.MM.yyyy");
      }
      return d;
    }
    // A bare day such as "5." is completed with the current month, then the next month, then the
    // next month of next year. In December nextMonth is "1", so only the third try leaves the
    // past. A day that the next month lacks, such as the 30th after January, gives null.
    d = checkDate(t + month + "." + year,"dd.MM.yyyy");
    if (d != null) {
      if (d.before(today)) {
        d = checkDate(t + nextMonth + "." + year,"dd.MM.yyyy");
      }
      if (d != null && d.before(today)) {
        d = checkDate(t + nextMonth + "." + nextYear,"dd.MM.yyyy");
      }
      return d;
    }
    // Plain digits such as "7" give today plus seven days; a negative number or non-numeric text
    // gives null.
    try {
      int days = Integer.parseInt(t);
      if (days >= 0) {
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DATE,days);
        return c.getTime();
      }
      else {
        return null;
      }
    }
    catch(Exception e) {
      return null;
    }
  }
  
  /**
   * A fresh non-lenient formatter each call, so impossible values such as day 31 in April or month
   * 13 fail instead of rolling over; any failure becomes null.
   */
  private static Date checkDate(String t,String format) {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      sdf.setLenient(false);
      return sdf.parse(t);
    }
    catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Builds German text from the repeat base: EVERYXDAY with value 3 gives "alle 3 Tage", value 1
   * gives "täglich". Other bases add an "alle N" clause only when the interval exceeds 1; weekday
   * values are shifted down by one before getDaysShortName.
   */
  public static String repeatToText(Repeat r) {
    String result;
    
    switch (r.getRepeatBase()) {
      case Repeat.EVERYXDAY :
        if (r.getValue() > 1) {
          result = "alle " + r.getValue() + " Tage";
        }
        else {
          result = "täglich";
        }
        break;

      case Repeat.DAYOFTHEWEEK :
        if (r.getInterval() > 1) {
          result = "am " + getDaysShortName(r.getValue()-1) + " alle " + r.getInterval() + " Wochen";
        }
        else {
          result = "an jedem " + getDaysShortName(r.getValue()-1);
        }
        break;
      
      case Repeat.DAYOFTHEMONTH :
        if (r.getInterval() > 1) {
          result = "am " + r.getValue() + ". Tag des Monats alle " + r.getInterval() + " Monate";
        }
        else {
          result = "an " + r.getValue() + ". Tag jedes Monats";
        }
        break;

      case Repeat.DAYBEFOREMONTHSEND :
        if (r.getInterval() > 1) {
          result = "am " + r.getValue() + ". Tag vor Monatsende alle " + r.getInterval() + " Monate";
        }
        else {
          result = "am " + r.getValue() + ". Tag vor jedem Monatsende";
        }
        break;
        
      case Repeat.XWEEKYDAYOFTHEMONTH :
        if (r.getInterval() > 1) {
          result = "am " + r.getCodedWeek() + ". " + getDaysShortName(r.getCodedDay()-1)
            + " des Monats alle " + r.getInterval() + " Monate";
        }
        else {
          result = "am " + r.getCodedWeek() + ". " + getDaysShortName(r.getCodedDay()-1) + " jedes Monats";
        }
        break;
        
      case Repeat.LASTXDAYOFTHEMONTH :
        if (r.getInterval() > 1) {
          result = "am letzten " + getDaysShortName(r.getValue()-1)
            + " des Monats alle " + r.getInterval() + " Monate";
        }
        else {
          result = "am letzten " + getDaysShortName(r.getValue()-1) + " jedes Monats";
        }
        break;
      default :
        result = "undefiniert";
    }
    return result;
  }

  public static String getMonthsName(int month) {
    if ( (month > 0) && (month < 13) ) {
      return monthNames[month-1];
    }
    else {
      return null;
    }
  }

  public static String getDaysShortName(int day) {
    if ( (day >= 0) && (day < 8) ) {
      return dayShortNames[day];
    }
    else {
      return null;
    }
  }

  // returns
  // [0] = offset of first day in month
  // [1] = last day in requested month
  // [2] = last day in previous month
  public static int[] getMonthInfos(int monat,int jahr) {
    Calendar c = Calendar.getInstance();
    c.setTime(today);
    c.set(Calendar.YEAR,jahr);
    c.set(Calendar.MONTH,monat-1);
    c.set(Calendar.DATE,1);
    // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to days before the 1st in a Monday-first week: a
    // month starting Wednesday (4) gives (4 - 2 + 7) % 7 = 2, Sunday gives 6.
    int offset = (c.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7;
    // Stepping back from the 1st gives the previous month's last day; forward again, one month on
    // and one day back gives this month's last day, e.g. 29 for February in a leap year.
    c.add(Calendar.DATE,-1);
    int vLetzer = c.get(Calendar.DATE);
    c.add(Calendar.DATE,1);
    c.add(Calendar.MONTH,1);
    c.add(Calendar.DATE,-1);
    int letzer = c.get(Calendar.DATE);
    return new int[] { offset, letzer, vLetzer };
  }

  public static int[] getDateInfos(Date d) {
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    return new int[] { c.get(Calendar.DATE), c.get(Calendar.MONTH)+1,c.get(Calendar.YEAR) };
  }

  /**
   * Monday first and at least four days in week 1 give ISO 8601 week numbers: week 1 holds the
   * first Thursday, so early January days can fall in week 52 or 53.
   */
  public static int getWeekOfDate(Datum datum) {
    Calendar c = datum.toCalendar();
    c.setFirstDayOfWeek(Calendar.MONDAY);
    c.setMinimalDaysInFirstWeek(4);
    int wochennr = c.get(Calendar.WEEK_OF_YEAR);
    return wochennr;
  }

  public static Date createDate(int[] dateInfo) {
    return createDate(dateInfo[0], dateInfo[1], dateInfo[2]);
  }

  /**
   * Takes the time of day from today; Calendar is lenient by default, so createDate(31, 2, y)
   * rolls over into March.
   */
  public static Date createDate(int day,int month,int year) {
    Calendar c = Calendar.getInstance();
    c.setTime(today);
    c.set(Calendar.YEAR,year);
    c.set(Calendar.MONTH,month-1);
    c.set(Calendar.DATE,day);
    return c.getTime();
  }

  /**
   * Calendar.add carries across month and year ends: adding 1 to a month's last day gives the 1st
   * of the next.
   */
  public static Date dateAdd(Date date, int addDays) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.DATE, addDays);
    return c.getTime();
  }

  /**
   * Stores the listener in a static field that NewDayTask reads when it runs, and schedules the
   * first run at the cached tomorrow. The Timer thread is not a daemon, so it keeps the JVM alive
   * until removeNewDayTimer cancels it.
   */
  public void setNewDayTimer(Runnable newDayListener) {
    Util.newDayListener = newDayListener;
    timer.schedule(new NewDayTask(this), tomorrow);
  }

  static class NewDayTask extends TimerTask {
    final Util owner;

    NewDayTask(Util owner) {
      this.owner = owner;
    }

    /**
     * init runs first so the listener sees the new today and the next run is scheduled at the
     * freshly computed tomorrow rather than the time that just passed.
     */
    public void run() {
      init();
      newDayListener.run();
      timer.schedule(new NewDayTask(owner),tomorrow);
    }
  }

  /**
   * Literal, non-regex replacement of every occurrence, scanning left to right without overlap:
   * ("aaa", "aa", "b") gives "ba".
   */
  public static String subStringReplace(String text,String searchString,String replaceString) {
    int z0 = 0;
    int z1;

    StringBuffer result = new StringBuffer(text.length());
    while ( (z1=text.indexOf(searchString,z0)) >= 0) {
      result.append(text.substring(z0,z1));
      result.append(replaceString);
      z0 = z1 + searchString.length();
    }
    result.append(text.substring(z0));
    return result.toString();
  }

  /**
   * Only the replacement is cleaned: its carriage returns are dropped and, with html set, it is
   * escaped; text itself is inserted unchanged.
   */
  public static String subStringReplace(String text,String searchString,String replaceString, boolean html) {
    String ausgabeText = replaceString.replaceAll("\r","");
    if (html) {
      // & is escaped first so the entities added for < and > are not escaped again; "a<b\nc"
      // becomes "a&lt;b<br>c".
      ausgabeText = ausgabeText.replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("\n","<br>");
    }
    return subStringReplace(text, searchString, ausgabeText);
  }

  public static boolean launchBrowser(String Url) {
    try {
      // Windows
      // a quote inside the URL would end the quoted argument for cmd.exe
      String cmdUrl = Url.replace("\"", "%22");
      String tmp=cmdUrl.replaceFirst(":",":\"");
      String target;
      if (tmp.equals(cmdUrl)) {
        target = "\"" + cmdUrl + "\"";
      }
      else {
        target = tmp + "\"";
      }
      // Where cmd.exe does not exist, exec throws and control falls to the shell branch.
      Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", "start " + target});
      return true;
    }
    catch (Exception e) {
      // Unix
      try {
        // escape characters the shell still interprets inside double quotes
        String shUrl = Url.replaceAll("([\\\\\"$`])", "\\\\$1");
        // The shell tries each browser in turn, moving on only when the previous one fails; true
        // means the command started, not that a browser opened.
        Runtime.getRuntime().exec(new String[] {"sh","-c", "mozilla-firefox \"" + shUrl
                                                               + "\" || konqueror \"" + shUrl
                                                               + "\" || netscape \"" + shUrl
                                                               + "\" || mozilla \"" + shUrl
                                                               + "\" || opera \"" + shUrl
                                                               + "\" || lynx \"" + shUrl
                                                               + "\""});
        return true;
      }
      catch (Exception f){}
    }
    return false;
  }
  
  /**
   * A cancelled Timer accepts no new tasks, so setNewDayTimer cannot schedule again afterwards.
   */
  public static void removeNewDayTimer() {
    timer.cancel();
  }

}
