/*
 * Keeps a trial period's dates in a SharedPreferences file named after the class, and decides
 * whether the trial may still be used. get loads the stored record, or creates and saves one for
 * today. probar asks PaymentsApi for the demo end date and stores a seven-day window ending there.
 * puedeProbar checks that window against today's midnight and, on success, records today as the
 * last use. Every change goes through save, so the stored copy follows the object.
 */
package com.soltatec.storage;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.api.PaymentsApi;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.util.Dates;

import org.json.JSONObject;

public class Prueba {
  private static final String TAG = "Prueba";

  public static final int DIAS_PRUEBA = 7; // 7 days

  public long fecha_inicio;
  /**
   * Last day the trial was used, moved forward by puedeProbar. A stored value later than today
   * makes puedeProbar fail.
   */
  public long fecha_uso;
  /**
   * Stays 0 until probar runs. Because today is always >= 0, puedeProbar returns false for a
   * freshly created record.
   */
  public long fecha_fin;
  public boolean active_demo;

  /**
   * Returns null when the preferences hold no fecha_inicio key, which get takes to mean no record
   * exists yet.
   */
  private static Prueba first(SharedPreferences pref) {
    if (pref.contains("fecha_inicio")) {
      final Prueba prueba = new Prueba();
      fill(pref, prueba);
      return prueba;
    }
    return null;
  }

  private static void fill(final SharedPreferences p, final Prueba prueba) {
    prueba.fecha_inicio = p.getLong("fecha_inicio", 0);
    prueba.fecha_uso = p.getLong("fecha_uso", 0);
    prueba.fecha_fin = p.getLong("fecha_fin", 0);
    prueba.active_demo = p.getBoolean("active_demo", false);
  }

  public static void save(final Prueba prueba, final SharedPreferences.Editor editor) {
    editor.putLong("fecha_inicio", prueba.fecha_inicio);
    editor.putLong("fecha_uso", prueba.fecha_uso);
    editor.putLong("fecha_fin", prueba.fecha_fin);
    editor.putBoolean("active_demo", prueba.active_demo);
    // commit writes synchronously, so the data is stored by the time save returns.
    editor.commit();
  }

  public static SharedPreferences preferences() {
    return App.getSharedPreferences(TAG);
  }

  @Override
  public String toString() {
    return "Prueba{" +
        "fecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) +
        ", fecha_uso=" + Dates.dateTimeFormat(fecha_uso) +
        ", fecha_fin=" + Dates.dateTimeFormat(fecha_fin) +
        '}';
  }

  public long getDiasRestantes() {
    // TimeUnit.convert truncates: fecha_fin 6 days 23 hours after fecha_uso gives 6. Because
    // puedeProbar runs first and moves fecha_uso to today, the count runs from today.
    return puedeProbar() ? TimeUnit.DAYS.convert(fecha_fin - fecha_uso, TimeUnit.MILLISECONDS) : 0;
  }

  public static Prueba newPrueba() {
    final Calendar cal = Dates.calendarWithoutTime();
    final Prueba prueba = new Prueba();
    prueba.fecha_inicio = cal.getTimeInMillis();
    prueba.fecha_uso = cal.getTimeInMillis();
    return prueba;
  }

  /**
   * Requests the end date for a trial that starts today, sending local midnight plus DIAS_PRUEBA
   * days. If the server answers day D+7, fecha_fin becomes D+7 and fecha_inicio becomes D. Any
   * network, JSON or parse failure propagates and nothing is saved.
   */
  public void probar() throws Exception {
    final Calendar cal = Dates.calendarWithoutTime();
    cal.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
    final long fecha_api = cal.getTimeInMillis();

    final JSONObject json = (JSONObject) PaymentsApi.get().getDemo(new Date(fecha_api)).await();

    final JSONObject message = json.getJSONObject("message");
    final String fecha = message.getString("fecha");

    final Date fecha_d = Dates.parseDate(fecha, "yyyy-MM-dd");

    final Calendar demo_cal = Calendar.getInstance();
    demo_cal.setTime(fecha_d);
    demo_cal.add(Calendar.DAY_OF_MONTH, -DIAS_PRUEBA);

    this.fecha_fin = fecha_d.getTime();
    this.fecha_inicio = demo_cal.getTimeInMillis();
    this.active_demo = true;
    save(this, preferences().edit());
  }

  public static Prueba get() {
    Prueba prueba = Prueba.first(Prueba.preferences());
    if (prueba == null) {
      prueba = newPrueba();
      Prueba.save(prueba, Prueba.preferences().edit());
    }
    return prueba;
  }

  public boolean puedeProbar() {
    final Calendar cal = Dates.calendarWithoutTime();
    final long hoy = cal.getTimeInMillis();

    final long dias = TimeUnit.DAYS.convert(this.fecha_fin - this.fecha_inicio, TimeUnit.MILLISECONDS);
    // A window wider than DIAS_PRUEBA days is refused; exactly seven passes.
    if (dias > Prueba.DIAS_PRUEBA) {
      return false;
    }
    // A recorded use after today's midnight is refused, so setting the clock back past an earlier
    // use blocks the trial.
    if (this.fecha_uso > hoy) {
      return false;
    }

    // The end day itself already counts as outside the trial.
    if (hoy >= this.fecha_fin) {
      return false;
    }
    if (this.fecha_uso > 0 && this.fecha_uso < this.fecha_inicio) {
      return false;
    }

    // Writes only when the day changes, so repeated checks on the same day do not rewrite the
    // preferences.
    if (this.fecha_uso != hoy) {
      this.fecha_uso = hoy;
      Prueba.save(this, Prueba.preferences().edit());
    }
    return true;
  }
}
