/*
 * Formats money, numbers, dates and links for display, and parses numeric text. Decimal formats
 * always use '.' as the separator, whatever the locale. Every date string goes through fdate,
 * which uses Android's DateFormat and upper-cases the result. The remaining helpers compare
 * calendar days, give relative time tags, split doubles into whole and fractional parts, and build
 * Spanned HTML for links and key-value details.
 */
package com.soltatec.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Strings;

/**
 * Clase de utileria para formatear fechas, cadenas, numeros, etc..
 */
public final class Format {
  /**
   * 0.00 always shows two decimals and rounds half-even: 1234.5 gives 1234.50 and 0.125 gives
   * 0.12.
   */
  private final static DecimalFormat MONEDA_FORMAT = newDecimalFormat("0.00");
  /**
   * Shows up to seven decimals, with no trailing zeros and no forced leading zero: 2.50 gives 2.5,
   * 3.0 gives 3 and 0.5 gives .5.
   */
  private final static DecimalFormat NUMBER_FORMAT = newDecimalFormat("#.#######");

  /**
   * The pattern .00 has no minimum integer digits, so 0.5 formats as .50. f2dec depends on the
   * point always being present.
   */
  private final static DecimalFormat DEC_FORMAT = new DecimalFormat(".00") {
    {
      setDecimalFormatSymbols(newDecimalSymbols());
      setMinimumFractionDigits(2);
    }
  };

  private final static Pattern urlPattern = Pattern.compile(
      "(?:^|[\\W])((ht|f)tp(s?)://|www\\.)"
          + "(([\\w\\-]+\\.)+?([\\w\\-.~]+/?)*"
          + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]*$~@!:/{};']*)",
      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  /**
   * Matches every character that is not a digit, a point or a minus sign.
   */
  private final static Pattern toDoublePattern = Pattern.compile("[^\\d.-]");

  private Format() {
  }

  public static DecimalFormatSymbols newDecimalSymbols() {
    final DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
    // Only the decimal separator is fixed; the other symbols come from the default locale.
    simbolos.setDecimalSeparator('.');
    return simbolos;
  }

  public static DecimalFormat newDecimalFormat(String pattern) {
    return new DecimalFormat(pattern, newDecimalSymbols());
  }

  public static String fmoneda(String importe) {
    // Through fmoneda(double), 1234.5 gives $ 1234.50; monedaSinEspacio removes the space to give
    // $1234.50.
    return "$ %moneda%".replace("%moneda%", importe);
  }

  public static String fmoneda(double importe) {
    return fmoneda(MONEDA_FORMAT.format(importe));
  }

  public static String monedaSinEspacio(double importe) {
    return fmoneda(importe).replace(" ", "");
  }

  public static String fnum(double importe) {
    return NUMBER_FORMAT.format(importe);
  }

  public static String fnum(float importe) {
    return NUMBER_FORMAT.format(importe);
  }

  public static double toDouble(final String value) {
    // Strips everything except digits, points and minus signs before converting: $ 1,234.50
    // becomes 1234.50. A comma used as a decimal separator is dropped too, so 1,5 becomes 15.
    return Convert.toDouble(Strings.trim(toDoublePattern.matcher(value).replaceAll("")));
  }

  public static String fmm(Float mm) {
    // Zero or negative values show <auto>. The argument must not be null, since unboxing it would
    // throw.
    return (mm <= 0) ? "<auto>" : fnum(mm.floatValue());
  }

  static String fdate(String dateFormat, Calendar cal) {
    // Patterns follow Android's DateFormat in the default locale, and upper-casing turns month
    // names, weekday names and am/pm markers into capitals.
    return DateFormat.format(dateFormat, cal).toString().toUpperCase();
  }

  public static String fdate(String dateFormat) {
    return fdate(dateFormat, Calendar.getInstance());
  }

  public static String fdate(String dateFormat, Date date) {
    return fdate(dateFormat, calendar(date));
  }

  static Calendar calendar(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar;
  }

  static Calendar calendar(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    return calendar;
  }

  public static boolean sonDelMismoDia(Calendar c1, Calendar c2) {
    // Each calendar's fields are read in its own time zone, so two calendars in different zones
    // can disagree here for the same instant.
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
        c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
        c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
  }

  public static boolean esDeHoy(final Calendar c) {
    return sonDelMismoDia(c, Calendar.getInstance());
  }

  public static boolean esDeHoy(final Date d) {
    return esDeHoy(calendar(d));
  }

  public static String fechaTag(Calendar date) {
    Calendar today = Calendar.getInstance();
    long diff = today.getTimeInMillis() - date.getTimeInMillis();
    final boolean mesAnyoIgual = today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
        && today.get(Calendar.MONTH) == date.get(Calendar.MONTH);

    // On the same day, under a minute gives seconds, under an hour gives minutes, under four hours
    // gives whole hours, and anything later gives the clock time. In the same month but on another
    // day, a gap of 1 gives Ayer and 2 to 7 give a day count. Everything else gives dd/MM/yyyy.
    // For example, the last day of a month seen on the 1st of the next month is not Ayer but a
    // short date, because the months differ.
    if (mesAnyoIgual) {
      if (today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
        // Counts are truncated: 59 seconds gives 59 Sec, and 3 hours 59 minutes gives 3 Hr.
        long horas = TimeUnit.MILLISECONDS.toHours(diff);
        if (horas == 0) {
          long minutos = TimeUnit.MILLISECONDS.toMinutes(diff);
          if (minutos == 0) {
            return TimeUnit.MILLISECONDS.toSeconds(diff) + " Sec";
          } else {
            return minutos + " Min";
          }
        } else if (horas < 4) {
          return horas + " Hr";
        }
        return horaLarga(date);
      } else {
        // Difference of the day-of-month numbers. On the 15th, a date on the 10th gives 5 Día(s),
        // while a date on the 7th gives 8 and falls through to the short date.
        int dia = today.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
        if (dia == 1) {
          return "Ayer";
        }

        if (dia > 0 && dia < 8) {
          return dia + " D\u00eda(s)";
        }
      }
    }
    return fechaCorta(date);
  }

  public static String fechaTag(Date date) {
    return fechaTag(calendar(date));
  }

  public static String dayAsStr(Calendar calendar) {
    return fdate("dd", calendar);
  }

  public static String monthAsStr(Calendar calendar) {
    return fdate("MM", calendar);
  }

  public static String yearAsStr(Calendar calendar) {
    return fdate("yyyy", calendar);
  }

  public static String hourAsStr(Calendar calendar) {
    return fdate("HH", calendar);
  }

  public static String minuteAsStr(Calendar calendar) {
    return fdate("mm", calendar);
  }

  public static String secondAsStr(Calendar calendar) {
    return fdate("ss", calendar);
  }

  public static String fechaCorta(long time) {
    return fechaCorta(calendar(time));
  }

  public static String fechaCorta(Date date) {
    return fechaCorta(calendar(date));
  }

  public static String fechaCorta(Calendar calendar) {
    return fdate("dd/MM/yyyy", calendar);
  }

  public static String fechaLarga(long time) {
    return fechaLarga(calendar(time));
  }

  public static String fechaLarga(Date date) {
    return fechaLarga(calendar(date));
  }

  public static String fechaLarga(Calendar calendar) {
    // The quoted ' de ' parts are literals, giving weekday, day, month name and year, which fdate
    // then upper-cases.
    return fdate("EEEE, d' de 'MMMM' de 'yyyy", calendar);
  }

  public static String horaCorta(long time) {
    return horaCorta(calendar(time));
  }

  public static String horaCorta(Date date) {
    return horaCorta(calendar(date));
  }

  public static String horaCorta(Calendar calendar) {
    // hh is the 12-hour clock, so the aa marker is what tells morning from afternoon.
    return fdate("hh:mm aa", calendar);
  }

  public static String horaLarga(long time) {
    return horaLarga(calendar(time));
  }

  public static String horaLarga(Date date) {
    return horaLarga(calendar(date));
  }

  public static String horaLarga(Calendar calendar) {
    return fdate("hh:mm:ss aa", calendar);
  }

  public static String fechaHoraLarga(long time) {
    return fechaHoraLarga(calendar(time));
  }

  public static String fechaHoraLarga(Date date) {
    return fechaHoraLarga(calendar(date));
  }

  public static String fechaHoraLarga(Calendar calendar) {
    return fdate("dd/MM/yyyy, hh:mm:ss aa", calendar);
  }

  public static long ent(double valor) {
    // The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
    return (long) valor;
  }

  public static float dec(double valor) {
    // Keeps the sign of valor: 2.75 gives 0.75 and -2.75 gives -0.75, narrowed to float.
    return (float) (valor - ent(valor));
  }

  public static String f2dec(double number) {
    // Returns only the two rounded digits after the point: 3.456 gives 46 and 0.5 gives 50.
    return DEC_FORMAT.format(number).split("\\Q.\\E")[1];
  }

  public static String fromUrl(final String str) {
    if (Strings.isEmpty(str)) {
      return str;
    }
    Matcher mat = urlPattern.matcher(str);
    if (mat.find()) {
      return str.substring(mat.start(1), mat.end());
    }
    return str;
  }

  public static Spanned linkOf(final String str) {
    if (Strings.isEmpty(str)) {
      return new SpannableString("");
    }
    // Only absolute http or https strings become an anchor, with the same text as its target;
    // anything else stays plain text.
    if (str.startsWith("http://") || str.startsWith("https://")) {
      return Html.fromHtml("<a href='" + str + "'>" + str + "</a>");
    }
    return new SpannableString(str);
  }

  public static Spanned detalles(final Map<String, Object> detalles) {
    final StringBuilder details = new StringBuilder();
    for (final Map.Entry<String, Object> e : detalles.entrySet()) {
      final String key = e.getKey();
      final Object value = e.getValue();
      // Entries with an empty key, or with a value whose string form is empty, are skipped. Each
      // other entry becomes a paragraph with the key in bold green, in the map's iteration order.
      if (!Strings.isEmpty(key) && !Strings.isEmpty(Convert.toString(value))) {
        details.append("<p>");
        details.append("<strong><font color='#138D75'>");
        details.append(key);
        details.append(": </font></strong>");
        details.append(value);
        details.append("</p>");
      }
    }
    return Html.fromHtml(details.toString());
  }
}
