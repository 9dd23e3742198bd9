/*
 * Abstract list adapter for Android list views that holds its items in a List and leaves view
 * creation and binding to subclasses. Every mutator changes the list inside a block locked on a
 * private object, then calls notifyDataSetChanged so the attached view redraws. getView reuses a
 * recycled view when one is passed, otherwise asks newView for one, then always calls bindView
 * with the item at that position. The adapter is also Iterable over the same list.
 */
package com.soltatec.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseList<T> extends BaseAdapter implements Iterable<T> {
  protected final LayoutInflater inflater;
  protected final List<T> objects;

  protected final Context context;

  public BaseList(final Context context){
    this(context, new ArrayList<T>());
  }

  /**
   * The given list is stored, not copied, so changes made through the caller's reference show up
   * in the adapter without a notifyDataSetChanged call.
   */
  public BaseList(final Context context, final List<T> objects) {
    this.context = context;
    this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.objects = objects;
  }

  /**
   * Must set every field of convertView, since getView may pass a recycled view still showing an
   * earlier item.
   */
  protected abstract void bindView(int position, View convertView, T item);
  /**
   * Called only when getView receives no recycled view.
   */
  protected abstract View newView(ViewGroup parent);

  private final Object lock = new Object();

  public void setItem(int position, T news){
    synchronized (lock) { objects.set(position, news); }
    notifyDataSetChanged();
  }

  public void addItem(T news){
    synchronized (lock) { objects.add(news); }
    notifyDataSetChanged();
  }

  /**
   * p may equal the current size to append; an index outside 0..size makes the list throw
   * IndexOutOfBoundsException before notify runs.
   */
  public void addItem(int p, T news){
    synchronized (lock) { objects.add(p, news); }
    notifyDataSetChanged();
  }


  public void addItems(Collection<T> news){
    synchronized (lock) { objects.addAll(news); }
    notifyDataSetChanged();
  }

  public boolean containsItem(T datos){
    return objects.contains(datos);
  }

  /**
   * Removes only the first element equal to datos; when none matches the list is unchanged, but
   * notifyDataSetChanged still runs.
   */
  public void removeItem(T datos){
    synchronized (lock) { objects.remove(datos); }
    notifyDataSetChanged();
  }

  /**
   * Removes by index; an index out of range throws before notify runs.
   */
  public void removeItemPosition(int position){
    synchronized (lock) { objects.remove(position); }
    notifyDataSetChanged();
  }

  public void clearItems(){
    synchronized (lock) { objects.clear(); }
    notifyDataSetChanged();
  }

  /**
   * clear and addAll share one locked block, so no other locked mutator can run between the two
   * steps.
   */
  public void setItems(Collection<T> news){
    synchronized (lock){
      objects.clear();
      objects.addAll(news);
    }
    notifyDataSetChanged();
  }

  /**
   * Wraps the varargs array in a fixed-size list view and copies its elements in through the
   * Collection overload.
   */
  public void setItems(T ...news){
    setItems(Arrays.asList(news));
  }

  public void sort(Comparator<? super T> comparator){
    synchronized (lock){ Collections.sort(objects, comparator); }
    notifyDataSetChanged();
  }

  public void reverse(){
    synchronized (lock){ Collections.reverse(objects); }
    notifyDataSetChanged();
  }


  //---- Metodos del adaptador
  @Override
  public int getCount() { return objects.size(); }

  @Override
  public T getItem(int position) { return objects.get(position); }

  @Override
  public Iterator<T> iterator(){ return objects.iterator(); }

  /**
   * isEmpty comes from BaseAdapter, which reports empty when getCount is 0.
   */
  public boolean isNotEmpty(){ return !isEmpty(); }

  /**
   * The id is the position, so ids change after inserts, removals or sorts.
   */
  @Override
  public long getItemId(int position) { return position; }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = (convertView != null) ? convertView : newView(parent);
    bindView(position, v, getItem(position));
    return v;
  }
}
