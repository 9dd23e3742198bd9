/*
 * Lets the user pan an ImageView with one finger and pinch-zoom it with two by rewriting its image
 * matrix on each touch event. The mode field tracks the gesture: ACTION_DOWN starts a drag from
 * the current image matrix, a second finger switches to zoom when the two are more than 5 pixels
 * apart, and lifting any finger ends the gesture. During moves the transform is rebuilt from
 * savedMatrix, the snapshot taken when the gesture began, so offset and scale are measured from
 * the gesture start instead of accumulating per event. Each event on an ImageView is also written
 * to the log.
 */
package com.soltatec.components;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class OnZoomTouchListener implements View.OnTouchListener {

  static final int NONE = 0;
  static final int DRAG = 1;
  static final int ZOOM = 2;

  private static final float MIN_ZOOM = 1f;
  private static final float MAX_ZOOM = 1f;

  /**
   * matrix is the live transform written to the view; savedMatrix is the snapshot each move starts
   * again from.
   */
  Matrix matrix = new Matrix();
  Matrix savedMatrix = new Matrix();

  int mode = NONE;

  PointF start = new PointF();
  PointF mid = new PointF();
  float oldDist = 1f;

  private static final String TAG = "OnZoomTouchListener";

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Views that are not ImageViews get false, leaving the event to other handlers.
    if(!(view instanceof ImageView))
      return false;

    ImageView imgView = (ImageView) view;
    // The image matrix only takes effect with the MATRIX scale type.
    imgView.setScaleType(ImageView.ScaleType.MATRIX);
    float scale;

    dumpEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_DOWN:   //first finger down only
        // Starting from the view's current matrix keeps the image where it is instead of jumping
        // back to an earlier transform.
        matrix.set(imgView.getImageMatrix());
        savedMatrix.set(matrix);
        start.set(event.getX(), event.getY());
        Log.d(TAG, "mode=DRAG" ); //write to LogCat
        mode = DRAG;
        break;

      // Falls through to the POINTER_UP case, so both lifting the last finger and lifting one of
      // two reset mode to NONE; after that, a remaining finger's moves do nothing until a new
      // ACTION_DOWN.
      case MotionEvent.ACTION_UP: //first finger lifted

      case MotionEvent.ACTION_POINTER_UP: //second finger lifted
        mode = NONE;
        Log.d(TAG, "mode=NONE" );
        break;

      case MotionEvent.ACTION_POINTER_DOWN: //first and second finger down
        oldDist = spacing(event);
        Log.d(TAG, "oldDist=" + oldDist);
        // A pinch starts only if the fingers are more than 5 px apart, which also keeps oldDist
        // well away from zero in the later division.
        if (oldDist > 5f) {
          savedMatrix.set(matrix);
          midPoint(mid, event);
          mode = ZOOM;
          Log.d(TAG, "mode=ZOOM" );
        }
        break;

      case MotionEvent.ACTION_MOVE:

        if (mode == DRAG) { //movement of first finger
          matrix.set(savedMatrix);
          // The offset is the total movement since ACTION_DOWN, e.g. a finger that went down at
          // (100,200) and is now at (130,180) translates the saved matrix by (30,-20).
          matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
        }
        else if (mode == ZOOM) { //pinch zooming
          float newDist = spacing(event);
          Log.d(TAG, "newDist=" + newDist);
          if (newDist > 5f) {
            matrix.set(savedMatrix);
            // E.g. fingers 100 px apart when the pinch began and 150 px now give scale 1.5 about
            // the midpoint.
            scale = (newDist / oldDist); //setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
            matrix.postScale(scale, scale, mid.x, mid.y);
          }
        }
        break;
    }

    // Written back after every event, including ones that changed nothing.
    imgView.setImageMatrix(matrix);
    return true; // indicate event was handled
  }

  /**
   * Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50; it is only
   * reached while at least two pointers are down.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Stores the average of the first two pointer positions into the passed point, reusing mid
   * instead of allocating.
   */
  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  /**
   * Builds one log line with the action name, the shifted action bits for pointer down/up, and
   * each pointer's index, id and integer coordinates, e.g. two fingers log as [#0(pid
   * 0)=10,20;#1(pid 1)=50,60].
   */
  private void dumpEvent(MotionEvent event) {
    String[] names = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
    StringBuilder sb = new StringBuilder();
    int action = event.getAction();
    int actionCode = action & MotionEvent.ACTION_MASK;
    sb.append("event ACTION_" ).append(names[actionCode]);

    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
      || actionCode == MotionEvent.ACTION_POINTER_UP) {
      // Shifting by ACTION_POINTER_ID_SHIFT drops the action code and leaves the upper bits of the
      // action value, logged as pid.
      sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
      sb.append(")" );
    }

    sb.append("[" );
    for (int i = 0; i < event.getPointerCount(); i++) {
      sb.append("#" ).append(i);
      sb.append("(pid " ).append(event.getPointerId(i));
      sb.append(")=" ).append((int) event.getX(i));
      sb.append("," ).append((int) event.getY(i));
      if (i + 1 < event.getPointerCount())
        sb.append(";" );
    }
    sb.append("]" );

    Log.d("Touch Events ---------", sb.toString());
  }
}
