/*
 * setup must run before draw, getHitCode or handleMotion, because they use cropRectF,
 * displayMatrix and the handle drawables it assigns. cropRectF in image space is the master
 * rectangle, and cropRect is its rounded screen copy. getHitCode turns a touch point into edge or
 * move flags. handleMotion takes those flags with screen deltas and scales them into image space.
 * It then moves or resizes cropRectF inside imageBounds, refreshes cropRect and invalidates the
 * view.
 */
package com.pelvara.oa.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelvara.oa.R;

// Displays a highlighted cropping rectangle overlayed with an image. There are
// two coordinate spaces in use. One is image, another is screen.
// getDisplayRect() uses displayMatrix to map from image space to screen space.
public final class HighlightView {
  public enum ModifyMode { None, Move, Grow };

  // Hit codes returned by getHitCode() and accepted by handleMotion()
  private static final int GROW_NONE = 1;
  /**
   * Each code is a separate bit, so edges can be combined. getHitCode starts from GROW_NONE and
   * ORs edges in, so a top-left corner hit returns 1|2|8 = 11.
   */
  private static final int GROW_LEFT_EDGE = 2;
  private static final int GROW_RIGHT_EDGE = 4;
  private static final int GROW_TOP_EDGE = 8;
  private static final int GROW_BOTTOM_EDGE = 16;
  private static final int MOVE = 32;

  /**
   * Minimum crop width in image space. The minimum height is this divided by the aspect ratio.
   */
  private static final float MIN_CROP_SIZE = 25F;

  View view;
  boolean hidden;
  public boolean focused;
  private final Paint focusedPaint = new Paint();
  private final Paint unfocusedPaint = new Paint();
  private final Paint outlinePaint = new Paint();
  private Drawable cornerHandle;
  private Drawable edgeHandle;
  private float aspectRatio;

  /**
   * Screen-space copy of cropRectF. It must be refreshed through getDisplayRect or
   * updateDisplayRect whenever cropRectF or displayMatrix changes.
   */
  public Rect cropRect;
  /**
   * setup stores the caller's RectF itself, so handleMotion changes the caller's object in place.
   */
  public RectF cropRectF;
  public Matrix displayMatrix; // from image space to screen space
  public RectF imageBounds; // in image space
  private ModifyMode modifyMode = ModifyMode.None;
      
  private boolean fixedAspectRatio = false;
  private boolean circleMode = false;
  
  public HighlightView(View view) {
    this.view = view;
  }

  public final void draw(Canvas canvas) {
    if (hidden) return;
    
    canvas.save();
    Path path = new Path();

    // An unfocused highlight only gets an outline of the crop rectangle.
    if (!focused) {
      outlinePaint.setColor(0xFF000000);
      canvas.drawRect(cropRect, outlinePaint);
      
    } else {
      Rect viewDrawingRect = new Rect();
      view.getDrawingRect(viewDrawingRect);

      if (circleMode) {
        float width = cropRect.width();
        float height = cropRect.height();
    
        path.addCircle(
            cropRect.left + (width / 2),
            cropRect.top + (height / 2),
            width / 2,
            Path.Direction.CW);
        outlinePaint.setColor(0xFFEF04D6);
        
      } else {
        path.addRect(new RectF(cropRect), Path.Direction.CW);
        outlinePaint.setColor(0xFFFFFFFF);
      }
  
      // The view area minus the crop rectangle splits into up to four rectangles. Each is filled
      // with the translucent paint.
      Region r = new Region();
      
      // Set the cropping region to all of the pixels in the view
      r.set(viewDrawingRect);
  
      // Exclude the crop rectangle from the region
      r.op(cropRect, Region.Op.DIFFERENCE);
  
      // Dim the pixels outside the crop rectangle
      RegionIterator iter = new RegionIterator(r);
      Rect r2 = new Rect();
      while (iter.next(r2)) {
        canvas.drawRect(r2, focused ? focusedPaint : unfocusedPaint);
      }

      canvas.restore();
  
      canvas.drawPath(path, outlinePaint);
  
      // The single circle handle is drawn only while growing.
      if ((modifyMode == ModifyMode.Grow) && circleMode) {
        int width = cornerHandle.getIntrinsicWidth();
        int height = cornerHandle.getIntrinsicHeight();

        // d is the cosine of this angle times the radius. A 200-pixel-wide circle gives radius 100
        // and d of about 71.
        int d = (int) Math.round(Math.cos(0.7853981633974483D) * (cropRect.width() / 2D));
        // Adding d to x and subtracting it from y moves the same distance right and up from the
        // centre. Subtracting half the drawable size centres the handle on that point.
        int x = (cropRect.left + (cropRect.width() / 2)) + d - (width / 2);
        int y = (cropRect.top + (cropRect.height() / 2)) - d - (height / 2);
        cornerHandle.setBounds(x, y, x + cornerHandle.getIntrinsicWidth(), y + cornerHandle.getIntrinsicHeight());
        cornerHandle.draw(canvas);
      }
  
      // In rectangle mode a handle is centred near each of the four corners, using half the corner
      // drawable's size.
      if (!circleMode) {
        int left = cropRect.left + 1;
        int right = cropRect.right + 1;
        int top = cropRect.top + 4;
        int bottom = cropRect.bottom + 3;
  
        int widthWidth = cornerHandle.getIntrinsicWidth() / 2;
        int widthHeight = cornerHandle.getIntrinsicHeight() / 2;
  
        
        edgeHandle.setBounds(left - widthWidth, top - widthHeight, left + widthWidth, top + widthHeight);
        edgeHandle.draw(canvas);
        
        cornerHandle.setBounds(right - widthWidth, top - widthHeight, right + widthWidth, top + widthHeight);
        cornerHandle.draw(canvas);

        cornerHandle.setBounds(left - widthWidth, bottom - widthHeight, left + widthWidth, bottom + widthHeight);
        cornerHandle.draw(canvas);
  
        edgeHandle.setBounds(right - widthWidth, bottom - widthHeight, right + widthWidth, bottom + widthHeight);
        edgeHandle.draw(canvas);
        
      }
    }
  }

  public final void setModifyMode(ModifyMode mode) {
    // Invalidates only when the mode actually changes.
    if (mode != modifyMode) {
      modifyMode = mode;
      view.invalidate();
    }
  }

  public final int getHitCode(float x, float y) {

    int retval = GROW_NONE;

    // Uses screen coordinates because x and y are touch positions.
    final Rect r = getDisplayRect();
    
    // Circle: a touch within 20 px of the circumference picks the edge on the dominant axis, and a
    // touch further inside means move. Example: centre (100,100), radius 50, touch (100,45):
    // distance 55, delta 5, dy < 0, so GROW_TOP_EDGE (8).
    if (circleMode) {
      float dx = x - r.centerX();
      float dy = y - r.centerY();
      int distance = (int) Math.sqrt(dx*dx + dy*dy);
      
      int width = cropRect.width();
      int radius = width / 2;
      int delta = Math.abs(distance-radius);
      
      if (delta <= 20) {
        if (Math.abs(dy) > Math.abs(dx)) {
          
          // Vertical
          if (dy < 0) {
            retval = GROW_TOP_EDGE;
          } else {
            retval = GROW_BOTTOM_EDGE;
          }
          
        } else {
          // Horizontal
          if (dx < 0) {
            retval = GROW_LEFT_EDGE;
          } else {
            retval = GROW_RIGHT_EDGE;
          }
        }
        
      } else if (distance < radius) {
        retval = MOVE;
      }
        
    } else {
      // Each edge has a 20 px band on both sides. The bands extend 20 px past the rectangle so
      // corners register two edges. Example: r = (100,100,300,200) and a touch at (105,195) hits
      // left and bottom: 1|2|16 = 19.
      boolean verticalCheck = (y >= r.top-20) && (y < r.bottom+20);
      boolean horizCheck = (x >= r.left-20) && (x < r.right+20);
  
      if ((Math.abs(r.left-x) < 20) && verticalCheck) retval |= GROW_LEFT_EDGE;
      if ((Math.abs(r.right-x) < 20) && verticalCheck) retval |= GROW_RIGHT_EDGE;
      if ((Math.abs(r.top-y) < 20) && horizCheck) retval |= GROW_TOP_EDGE;
      if ((Math.abs(r.bottom-y) < 20) && horizCheck) retval |= GROW_BOTTOM_EDGE;
  
      // Move applies only when no edge band was hit and the point lies inside the rectangle.
      if ((retval == GROW_NONE) && r.contains((int) x, (int) y)) retval = MOVE;
    }
    
    return retval;
  }

  // Handles motion (dx, dy) in screen space.
  // The "edge" parameter specifies which edges the user is dragging.
  public final void handleMotion(int edge, float dx, float dy) {
    Rect r = getDisplayRect();

    // Only the exact value 1 is ignored. Edge hits carry the GROW_NONE bit as well, for example 3
    // for the left edge.
    if (edge == GROW_NONE) return;
      
    if (edge == MOVE) {
      // Convert to image space
      float xDelta = dx * (cropRectF.width() / r.width());
      float yDelta = dy * (cropRectF.height() / r.height());
      
      Rect inverval = new Rect(cropRect);
      cropRectF.offset(xDelta, yDelta);
      // The first offset pushes the rectangle right or down if it went past the left or top bound.
      // The second pushes it back from the right or bottom bound.
      cropRectF.offset(
          Math.max(0, imageBounds.left - cropRectF.left), 
          Math.max(0, imageBounds.top - cropRectF.top));
      
      cropRectF.offset(
          Math.min(0, imageBounds.right - cropRectF.right), 
          Math.min(0, imageBounds.bottom - cropRectF.bottom));
      
      cropRect = getDisplayRect();
      inverval.union(cropRect);
      inverval.inset(-10, -10);
      view.invalidate();
      
    } else {
      // Convert to image space
      
      if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) dx = 0;
      if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) dy = 0;
      
      float xDelta = dx * (cropRectF.width() / r.width());
      float yDelta = dy * (cropRectF.height() / r.height());
  
      // Dragging the left or top edge outward gives a negative delta, so the sign is flipped. The
      // later inset then grows both sides symmetrically about the centre, so a delta of 20 widens
      // the rectangle by 40.
      if ((edge & GROW_LEFT_EDGE) != 0) xDelta = -xDelta;
      if ((edge & GROW_TOP_EDGE) != 0) yDelta = -yDelta;
      
      float a = aspectRatio;
      // With a fixed ratio the other axis is derived from the one that moved, and x takes
      // priority.
      if (fixedAspectRatio) {
        if (xDelta != 0) {
          yDelta = xDelta / a;
        } else if (yDelta != 0) {
          xDelta = yDelta * a;
        }
      }
      
      RectF nRect = new RectF(cropRectF);
      
      // Caps growth so the width does not exceed the image width. For example, width 300 in a
      // 400-wide image allows xDelta of at most 50.
      if ((xDelta > 0F) && (nRect.width() + 2 * xDelta > imageBounds.width())) {
        xDelta = (imageBounds.width() - nRect.width()) / 2F;
        if (fixedAspectRatio) {
          yDelta = xDelta / a;
        }
      }

      if ((yDelta > 0F) && (nRect.height() + 2 * yDelta > imageBounds.height())) {
        yDelta = (imageBounds.height() - nRect.height()) / 2F;
        if (fixedAspectRatio) {
          xDelta = yDelta * a;
        }
      }
      
      nRect.inset(-xDelta, -yDelta);

      // A resize that would go below the minimum is dropped entirely rather than clamped.
      if (nRect.width() < MIN_CROP_SIZE) return;

      float mh = (fixedAspectRatio) ? MIN_CROP_SIZE / aspectRatio : MIN_CROP_SIZE;
      
      if (nRect.height() < mh) return;
  
      // Shifts the rectangle back inside the image without changing its size.
      if (nRect.left < imageBounds.left) {
        nRect.offset(imageBounds.left-nRect.left, 0);
      } else if (nRect.right > imageBounds.right) {
        nRect.offset(-(nRect.right - imageBounds.right), 0);
      }
      
      if (nRect.top < imageBounds.top) {
        nRect.offset(0, imageBounds.top-nRect.top);
      } else if (nRect.bottom > imageBounds.bottom) {
        nRect.offset(0, -(nRect.bottom - imageBounds.bottom));
      }
  
      // The new size is committed to cropRectF first, then the screen copy is recomputed from it.
      cropRectF.set(nRect);
      cropRect = getDisplayRect();
      view.invalidate();
    }
  }

  private Rect getDisplayRect() {
    // Maps the image-space rectangle through displayMatrix and rounds each side to whole pixels.
    RectF r = new RectF(cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom);
    displayMatrix.mapRect(r);
    return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
  }

  public final void updateDisplayRect() {
    cropRect = getDisplayRect();
  }

  /**
   * The matrix and image bounds are copied, but cropRectF is shared with the caller. The aspect
   * ratio is fixed from the initial crop: 300 by 200 gives 1.5. This setup always uses rectangle
   * mode.
   */
  public final void setup(Matrix m, Rect imageRect, RectF cropRectF) {
    displayMatrix = new Matrix(m);
    this.cropRectF = cropRectF;
    this.imageBounds = new RectF(imageRect);

    // Rectangle mode, keeping the initial aspect ratio
    fixedAspectRatio = true;
    circleMode = false;
    aspectRatio = this.cropRectF.width() / this.cropRectF.height();
    
    cropRect = getDisplayRect();

    // Focused and unfocused dimming use the same translucent colour.
    focusedPaint.setARGB(125, 50, 50, 50);
    unfocusedPaint.setARGB(125, 50, 50, 50);
    
    outlinePaint.setStrokeWidth(3F);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setAntiAlias(true);
    
    modifyMode = ModifyMode.None;

    Resources resources = view.getResources();
    // Both handles are loaded from the same drawable resource.
    cornerHandle = resources.getDrawable(R.drawable.image_crop_border_point);
    edgeHandle = resources.getDrawable(R.drawable.image_crop_border_point);
  }
}
