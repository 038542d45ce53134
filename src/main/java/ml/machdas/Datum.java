package ml.machdas;

import java.io.Serializable;
import java.util.Calendar;

/** Diese Klasse enthaelt ein Datum
 *  und bietet allerlei nuetzliche Funktionen
 *
 */
public class Datum implements Serializable, Cloneable {

	/**
	 * Layout of raw, from low to high bits: 0-4 unused, 5-9 day, 10-13 month, 14-28 year, 29
	 * unused, 30 End Of Days, 31 Beginning Of Time.
	 */
	private static final long serialVersionUID = 6397560067030990083L;

	/** dient fuer die Konvertierung in ein String mit dem Format 'TT.MM.JJJJ' */
	static private java.text.DecimalFormat intFormatter = new java.text.DecimalFormat(
			"00");
	static {
		// Truncates to the last two digits, so toString prints year 1234 as "34".
		intFormatter.setMaximumIntegerDigits(2);
	}

	/** Integer Wert, in dem Bit-Weise die Daten gespeichert werden */
	private int raw;

	/** Bitmaske fuer den Tag; 5 Bits */
	private static final int dayMask = 31 << 5;

	/** Verschiebung um <i>dayMask</i> um den Tag zu maskieren */
	private static final int dayShift = 5;

	/** Bitmaske fuer den Monat; 4 Bits */
	private static final int monthMask = 15 << 10;

	/** Verschiebung um <i>monthMask</i> um den Monat zu maskieren */
	private static final int monthShift = 10;

	/** Bitmaske fuer das Jahr; 15 Bits */
	private static final int yearMask = 32767 << 14;

	/** Verschiebung um <i>yearMask</i> um das Jahr zu maskieren */
	private static final int yearShift = 14;

	// Bitmasken fuer die sonderbehandlungen

	/** Bitmaske <i>End Of Days</i>
	 * Bis zum Ende aller Zeiten
	 * (unendlich)
	 */
	private static final int eodMask = 1 << 30;

	/** Bitmaske <i>Beginning Of Time</i>.
	 * Seit Anbeginn der Zeit (-unendlich)
	 */
	private static final int botMask = 1 << 31;

	/** Bitmaske, um die einzelnen Maskierungen abzufragen/zu ueberschreiben */
	private static final int specMask = eodMask | botMask;

	/** Standard-Konstruktor;
	 * Setzt einen End Of Days Datum-Wert (unendlich)
	 *
	 */
	public Datum() {
		// Only the End Of Days bit is set; the day, month and year fields are 0.
		this.raw = eodMask;
	}

	/** Erzeuzt einen Datum-Wert mit 'raw' als Wert
	 *
	 * @param raw der neue Wert, in dem die Daten im Datum gespeichert werden
	 */
	private Datum(int raw) {
		this.raw = raw;
	}

	/** Gibt eine Kopie dieses Datum-Wertes zurueck
	 *
	 * @return Kopie dieses Datum-Wertes
	 */
	public Object clone() {
		return new Datum(this.raw);
	}

	/** Liefert den Wert, in dem die Daten als Bit-Werte gespeichert werden
	 *
	 * @return der enstprechende Wert, in dem die Daten gespeichert werden
	 */
	public int getRawValue() {
		return raw;
	}

	/** Vergleicht dieses Datumobjekt mit <code>datum</code>
	 *
	 * @param datum das zu vergleichende Datum
	 * @return -1, wenn<i> this<i> &lt; <code>datum</code>
	 * (<i>this</i> liegt zeitlich vor <code>datum</code>)
	 * 0, wenn <i>this</i> == <code>datum</code>
	 * (<i>this</i> hat den gleichen Wert wie <code>datum</code>)
	 * 1, wenn <i> this<i> &gt; <code>datum</code>
	 * (<i>this</i> liegt zeitlich hinter <code>datum</code>)
	 */
	public int compare(Datum datum) {
		// Comparing raw as a signed int gives date order, because the year sits above the month
		// and the month above the day. Day 1, month 1, year 1 is 16384+1024+32 = 17440. Bit 31
		// makes the value negative, so Beginning Of Time sorts before everything. Bit 30 is larger
		// than any normal date. All bits are compared, so two End Of Days values with different
		// date fields are unequal here while equals returns true.
		if (this.raw > datum.getRawValue())
			return 1;
		if (this.raw < datum.getRawValue())
			return -1;
		return 0;
	}

	/** Vergleicht dieses Datum <i>(this)</i> mit <code>datum</code>
	 *
	 * @param datum das zu vergleichende Datum
	 * @return true, wenn <i>this</i>  == <code>datum</code>
	 * false, wenn <i>this</i> != <code>datum</code>
	 */
	public boolean equals(Datum datum) {
		// This overloads rather than overrides equals(Object), so collections keep comparing by
		// identity. A special date matches on its marker bits alone and ignores its date fields.
		if (this.isNormal()) {
			if(datum.getRawValue() == this.raw) {
				return true;
			} else {
				return false;
			}
		} else {
			if ((datum.getRawValue() & specMask) ==
				(this.raw & specMask)) {
					return true;
			} else {
				return false;
			}
		}
	}

	/** Setzt den Tag des Datums auf 'day'
	 *
	 * @param day der Tag
	 * @return true, wenn das Datum gueltig ist
	 * false, wenn das das Datum ungueltig ist
	 */
	public boolean setDay(int day) {
		// Only 1..31 is checked, not against the month's length. The marker bits stay set, so an
		// End Of Days date stays special until setNormal is called.
		if ((day > 0) && (day < 32)) {
			this.raw = this.raw & ~dayMask;
			// Adding works like OR here because the field was cleared just before.
			this.raw = this.raw + (day << dayShift);
			return true;
		}
		return false;
	}

	/** Gibt den Tag als Ganzzahl zurueck
	 *
	 * @return Tag des Datums
	 */
	public int getDay() {
		return (this.raw & dayMask) >> dayShift;
	}

	/** Setzt den Monat auf 'month'
	 *
	 * @param month der Monat; 1 ... 12
	 * @return true, wenn das Datum gueltig ist
	 * false, wenn das Datum ungueltig ist
	 */
	public boolean setMonth(int month) {
		if ((month > 0) && (month < 13)) {
			this.raw = this.raw & ~monthMask;
			this.raw = this.raw + (month << monthShift);
			return true;
		}
		return false;
	}

	/** Gibt den Monat als Ganzzahl zurueck
	 *
	 * @return Monat des Datums
	 */
	public int getMonth() {
		return (this.raw & monthMask) >> monthShift;
	}

	/** Setzt das Jahr
	 *
	 * @param year neues Jahr
	 * @return true, wenn das Datum gueltig ist
	 * false, wenn das Datum ungueltig ist
	 */
	public boolean setYear(int year) {
		// Any year up to 9999 fits the 15-bit field, whose maximum is 32767.
		if ((year > 0) && (year < 10000)) {
			this.raw = this.raw & ~yearMask;
			this.raw = this.raw + (year << yearShift);
			return true;
		}
		return false;
	}

	/** Gibt das Jahr zurueck
	 *
	 * @return Jahr des Datums
	 */
	public int getYear() {
		return (this.raw & yearMask) >> yearShift;
	}

	/** Setzt oder loescht den <i>Beginning Of Time</i>-Wert
	 *
	 * @param value true -> <i>Beginning Of Time</i> aktivieren
	 * false -> <i>Beginning Of Time</i> loeschen
	 */
	public void setAtBeginningOfTime(boolean value) {
		if (value) {
			this.raw = this.raw | botMask;
		} else {
			this.raw = this.raw & ~botMask;
		}
	}

	/** Gibt zurueck, ob dieses Datum vor 1 Jahr 0
	 * (Anbeginn der Zeit)
	 *
	 * @return true, wenn <i>Beginning Of Time</i> aktiviert ist
	 */
	public boolean isAtBeginningOfTime() {
		if ((this.raw & botMask) != 0)
			return true;
		return false;
	}

	/** Setzt oder loescht den <i>End Of Time</i>-Wert
	 *
	 * @param value true -> <i>End Of Time</i> aktivieren
	 * false -> <i>End Of Time</i> loeschen.
	 */
	public void setAtEndOfDays(boolean value) {
		if (value) {
			this.raw = this.raw | eodMask;
		} else {
			this.raw = this.raw & ~eodMask;
		}
	}

	/** Gibt zurueck, ob dieses Datum nach dem Ende der Zeiten kommt
	 *
	 * @return true, wenn <i>End Of Time</i> aktiviert ist
	 */
	public boolean isAtEndOfDays() {
		if ((this.raw & eodMask) != 0)
			return true;
		return false;
	}

	/** Gibt an, ob eine <i>End Of Time</i> / <i>Beginning Of Time</i>-Markierung
	 * vorliegt
	 *
	 * @return false -> keine spezielle Markierung vorhanden
	 * true -> mindestens eine spezielle Markierung vorhanden
	 */
	public boolean isSpecial() {
		if ((this.raw & specMask) != 0)
			return true;
		return false;
	}

	/** Gibt an, ob es eine normales Datum ist
	 *
	 * @return false -> es gibt entweder eine <i>End Of Time</i> oder
	 * <i>Beginning Of Time</i>  Markierung
	 * true -> es gibt keine Markierung
	 */
	public boolean isNormal() {
		if ((this.raw & specMask) != 0)
			return false;
		return true;
	}

	/** Setzt dieses Datum auf ein normales Datum
	 * Heisst, es werden alle speziellen Markierungen aufgehoben
	 *
	 */
	public void setNormal() {
		// loesche alle Markierungen
		this.raw = this.raw & ~specMask;
	}

	/** Konvertiert das Date in ein Datum
	 *
	 * @param date Date-Objekt, das konvertiert werden soll
	 */
	protected void convertFrom(java.util.Date date) {
		// For null only the End Of Days bit is ORed in; the old date fields stay.
		if (date==null) {
			this.setAtEndOfDays(true);
		} else {
			// damit das passt sollte man noch 12 Stunden dazurechnen
			// normalerweise werden in $date integere Tage vorhanden sein
			java.util.Date dummy = (java.util.Date)date.clone();
			// Adds 12 hours (43200 s × 1000 ms). A midnight timestamp moved by a time-zone or
			// daylight-saving hour then still falls on the intended day.
			dummy.setTime(date.getTime() + 43200 * 1000);
			this.setTo(dummy);
		}
	}

	/** Setzt dieses Datum auf den Wert von <code>date</code>
	 *
	 * @param date der neue Wert
	 */
	public void setTo(java.util.Date date) {
		if (date != null) {
			Calendar gc = Calendar.getInstance();
			gc.setTime(date);
			this.setTo(gc);
		} else {
			this.setAtEndOfDays(true);
		}
	}

	/** Setzt dieses Datum auf den Wert von <code>gc</code>
	 *
	 * @param gc neuer Wert
	 */
	public void setTo(Calendar gc) {
			// Assigning instead of ORing clears both marker bits, so the result is always a normal
			// date.
			this.raw = gc.get(Calendar.YEAR) << yearShift;
			this.raw = this.raw + (gc.get(Calendar.DAY_OF_MONTH) << dayShift);
			// Calendar.MONTH counts from 0, but the stored month counts from 1.
			this.raw = this.raw + ((gc.get(Calendar.MONTH) + 1) << monthShift);
	}

	/** addiert Tage hinzu, Vorzeichen = Richtung
	 *
	 * @param days Tage, die hinzugefuegt werden sollen
	 * (negativ = vorher)
	 */
	public void addDays(int days) {
		// A special date stays as it is, since it has no day to count from.
		if (this.isSpecial())
			return;
		Calendar gc = this.toCalendar();
		// The Calendar handles month and year rollover: day 31 of month 1 plus 1 gives day 1 of
		// month 2.
		gc.add(Calendar.DAY_OF_MONTH, days);
		this.setTo(gc);
	}

	/** Gibt das Datum objekt in einem Calendar-Objekt zurueck
	 *
	 * @return entsprechendes Calendar-Objekt
	 */
	public Calendar toCalendar() {
		Calendar gc = Calendar.getInstance();
		// This set call does not touch MILLISECOND, which keeps the value from the current time.
		gc.set(this.getYear(), this.getMonth() - 1, this.getDay(), 0, 0, 0);
		return gc;
	}

	/** Gibt das Datum objekt in einem Date-Objekt zurueck
	 *
	 * @return entsprechendes Date-Objekt; null, wenn dieses Datum spezielle
	 * Markierungen enthaelt
	 */
	public java.util.Date toDate() {
		// On a special date the date fields are meaningless, so null is returned instead of a
		// Calendar time.
		if (!this.isSpecial()) {
			return this.toCalendar().getTime();
		} else {
			return null;
		}
	}

	/** Gibt dieses Datum als String im Format 'TT.MM.JJJJ' zurueck
	 *
	 * @return das Datum als String
	 */
	public String toString() {
		// End Of Days is tested first, so a value with both markers prints "-".
		if (isAtEndOfDays()) {
			// bis ans Ende aller Tage
			return "-";
		} else {
			if (isAtBeginningOfTime()) {
				return "_";
			} else {
				return intFormatter.format(this.getDay()) + "." +
					   intFormatter.format(this.getMonth()) + "." +
					   intFormatter.format(this.getYear());
			}
		}
	}
}
