package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.dralatro.videotogif.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 * The range value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 *
 * @param <T> The Number type of the range values. One of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 */
public final class RangeSeekBar<T extends Number>
        extends AppCompatImageView
{

    /**
     * Track and thumb colours used by onDraw. WAVEFORM_SHADE is also used by the worker threads to
     * darken the waveform strip.
     */
    public static final int HIGHLIGHT_BLUE = Color.argb(0xff, 0x33, 0xb5, 0xe5);
    public static final int HANDLE_RED = Color.argb(0xff, 0xE9, 0x4B, 0x35);
    public static final int SHADE_DARK = Color.argb(0xB4, 0x00, 0x00, 0x00);
    public static final int WAVEFORM_SHADE = Color.argb(0xA0, 0, 0, 0);
    public static final int WHITE = Color.argb(255, 255, 255, 255);
    public static final int PROGRESS_TINT = Color.argb(120, 123, 165, 152);
	/**
	 * X of the active pointer when the gesture started or the pointer changed. ACTION_MOVE
	 * measures touchSlop against it.
	 */
	private float touchX;
	String waveformPath;
    private boolean dragging;

    /**
     * An invalid pointer id.
     */
    private static final int INVALID_POINTER_ID = 255;

    /**
     * The boxed bounds keep the caller's type. All arithmetic uses the double copies below, and
     * numberType decides which box normalizedToValue returns.
     */
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;
    private final NumberType numberType;

    /**
     * Action codes passed to RangeListener. ACTION_MOVE is sent only while notifyWhileDragging is
     * set. ACTION_END is sent when a held thumb is released.
     */
    public static int ACTION_MOVE = 1, ACTION_END = 2;

    //used to draw video thumbnails
    private Thread thumbnailThread;

    //used for drawing waveform
    private Thread waveformThread;

    /**
     * Written by ThumbnailThread once it knows how many tiles fit the width.
     */
    int thumbnailCount;
    /**
     * Shared with the worker threads, which change its colour while drawing into frameCanvas.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Field initializers run after super(context) returns, so getResources() is already usable
     * here.
     */
    private final Bitmap backgroundThumb = BitmapFactory.decodeResource(getResources(), R.drawable.backvideothumb);
    private final Bitmap leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal_left);
    private final Bitmap leftThumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    private final Bitmap rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal_right);
    private final Bitmap rightThumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed_right);

    /**
     * frameWidth is the width of one thumbnail tile. Tiles are laid side by side at multiples of
     * it.
     */
    final float thumbWidth = leftThumb.getWidth();
    final float frameWidth = backgroundThumb.getWidth();

    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * leftThumb.getHeight();
    private final float lineHeight = 0.3f * thumbHalfHeight;
    /**
     * Padding of half a thumb keeps a thumb at 0 or 1 fully inside the view. Example: a 40px thumb
     * gives padding 20, so a 400px view maps 0..1 onto x 20..380.
     */
    private final float padding = thumbHalfWidth;
    String videoPath;
    Bitmap frameBitmap;
    Canvas frameCanvas;
    private int touchSlop;
    Rect srcRect, dstRect, textBounds;
    /**
     * The normalized setters keep 0 <= minNormalized <= maxNormalized <= 1.
     */
    private double minNormalized = 0d;
    private double maxNormalized = 1d;
    /**
     * Position picked by a touch that misses both thumbs. It is clamped to 0..maxNormalized and
     * reported through valueListener.
     */
    private double pendingNormalized = 0d;
    private Thumb pressedThumb = null;
    public boolean notifyWhileDragging = false;
    RectF rect;
    /**
     * Fraction of the full range for the playhead. Range edits reset it to 0, and onDraw lifts it
     * to at least minNormalized.
     */
    private double playheadRatio = 0;
	public ValueListener<T> valueListener;
    public RangeListener<T> rangeListener;
    private int activePointerId = INVALID_POINTER_ID;
    int duration;
    Context appContext;
    private ArrayList<Bitmap> frameList = new ArrayList<>();
    /**
     * False means the next onDraw recreates frameBitmap at the view's size and starts a worker
     * thread.
     */
    private boolean initialized = false;
    /**
     * 1 draws video thumbnails with a waveform strip. Any other value draws only the waveform and
     * shows "Loading..." until waveformReady.
     */
    int mode = 1;
    /**
     * ThumbnailThread stops fetching frames once this is true.
     */
    boolean cancelled = false;
    /**
     * Set by the worker threads after the waveform step, whether or not an image was produced.
     */
    boolean waveformReady = false;

    /**
     * Creates a new RangeSeekBar.
     *
     * @param minValue the minimum selectable value
     * @param maxValue the maximum selectable value
     */
    public RangeSeekBar(T minValue, T maxValue, Context context)
    {
        super(context);
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        absoluteMinValuePrim = minValue.doubleValue();
        absoluteMaxValuePrim = maxValue.doubleValue();
        // typeOf throws IllegalArgumentException for unsupported Number classes, so construction
        // fails for them.
        numberType = NumberType.typeOf(minValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Movement in pixels a held thumb must make before a drag starts, when dragging is not
        // already set.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * (Re)initializes this range seek bar for a new video.
     *
     * @param path the video path
     * @param durationMs the duration of the video in milliseconds
     */
    public final void setVideoSource(String path, int durationMs)
    {
        // onDraw uses these rects without null checks outside its try blocks, so this must run
        // before the view is first drawn.
        try
        {
            //initialize drawing elements
            srcRect = new Rect();
            dstRect = new Rect();
            textBounds = new Rect();
            rect = new RectF();

            //1 is video mode, any other mode draws only the waveform
            mode = 1;

            //initialize fields
            duration = 0;

            //stop thumbnail thread
            if (thumbnailThread != null && !thumbnailThread.isInterrupted())
            {
                thumbnailThread.interrupt();
            }

            //stop waveform thread
            if (waveformThread != null && !waveformThread.isInterrupted())
            {
                waveformThread.interrupt();
            }

            //set duration of video
            duration = durationMs;

            //set video path
            videoPath = path;
            // Makes the next onDraw build a new frame bitmap and start a worker for this path and
            // duration.
            initialized = false;

            thumbnailCount = 0;
            appContext = getContext();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //region Minimum range value

    /**
     * Returns the currently selected min value.
     *
     * @return the currently selected min value.
     */
    private T getMinValue()
    {
        return normalizedToValue(minNormalized);
    }


    /**
     * Value under the last touch that missed both thumbs.
     */
    private T getPendingValue()
    {
        return normalizedToValue(pendingNormalized);
    }
    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value the new minimum value to set.
     */
    public final void setMinValue(T value)
    {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim))
        {
            setMinNormalized(0d);
        }
        else
        {
            // valueToNormalized does not clamp. setMinNormalized clamps to 0..1 and to
            // maxNormalized. Example: range 0..10000 with value 2500 gives 0.25.
            setMinNormalized(valueToNormalized(value));
        }
        // onDraw then restarts the playhead at the new minimum.
        playheadRatio = 0;
    }

    /**
     * current and duration must use the same unit. The ratio is taken against the whole bar, not
     * the selection, and is not capped at 1. Example: 3000 of 12000 gives 0.25.
     */
    public final void setPlayheadRatio(double current, double duration)
    {
        try
        {

            // A zero or negative duration puts the playhead at 0 instead of dividing.
            if (duration > 0)
            {
                playheadRatio = current / duration;
            } else
            {
                playheadRatio = 0;
            }
        }catch (Exception ex)
        {
            playheadRatio = 0;
        }
        invalidate();
	}

    //endregion Minimum range value

    //region Maximum range value

    /**
     * Returns the currently selected max value.
     *
     * @return the currently selected max value.
     */
    private T getMaxValue()
    {
        return normalizedToValue(maxNormalized);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value the new maximum value to set.
     */
    public final void setMaxValue(T value)
    {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim))
        {
            // With no span to normalize over, the max thumb sits at the right end.
            setMaxNormalized(1d);
        }
        else
        {
            setMaxNormalized(valueToNormalized(value));
        }
        playheadRatio = 0;
    }
    //endregion Maximum range value

    //region Touch Event Handling

    @Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// get touch event action
		int action = event.getAction();

        // Returning false lets a disabled bar pass the gesture to other views.
        if (!isEnabled())
        {
        	//nothing to handle
			return false;
		}

        switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// Remember where the motion event started
				activePointerId = event.getPointerId(event.getPointerCount() - 1);
				final int pointerIndex = event.findPointerIndex(activePointerId);
				touchX = event.getX(pointerIndex);
				// Start scrubbing

                final float touchPoint = touchX;
                final boolean minThumbPressed = isTouchingThumb(touchPoint, minNormalized);
                final boolean maxThumbPressed = isTouchingThumb(touchPoint, maxNormalized);

                if (minThumbPressed && maxThumbPressed)
                {

                    // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this avoids "stalling" the thumbs in a corner, not being able to drag them apart anymore.
                    pressedThumb = (touchPoint / getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
                }
                else if (minThumbPressed)
                {
                    pressedThumb = Thumb.MIN;
                }
                else if (maxThumbPressed)
                {
                    pressedThumb = Thumb.MAX;
                }
                else
                {
                    pressedThumb = null;
                }

                // A touch that misses both thumbs only moves the pending value, and only when a
                // valueListener is set.
                if (pressedThumb == null)
                {
                    if (valueListener != null)
                    {
                        updateFromTouch(event);
                        valueListener.onValueChanged(getPendingValue());
                    }
                    break;
                }

                setPressed(true);
                playheadRatio = 0;
                invalidate();
                dragging = true;
				updateFromTouch(event);
				// Stops a scrolling parent from taking over the horizontal drag.
				disallowParentIntercept();
				break;

			case MotionEvent.ACTION_MOVE:

				if (pressedThumb != null)
				{
					playheadRatio = 0;
					if (dragging) {
						updateFromTouch(event);
					} else {
						final int POINTER_INDEX = event.findPointerIndex(activePointerId);

						// Starts to drag
						if (Math.abs(event.getX(POINTER_INDEX) - touchX) > touchSlop)
						{
							setPressed(true);
							invalidate();
							dragging = true;
							updateFromTouch(event);
							disallowParentIntercept();
						}
					}

					// Per-move range callbacks are opt-in. The final callback is always sent on
					// ACTION_UP.
					if (notifyWhileDragging && rangeListener != null)
					{
                        rangeListener.onRangeChanged(getMinValue(), getMaxValue(), ACTION_MOVE);
					}
				} else
				{
					// Sliding without a held thumb scrubs the pending value, limited to
					// maxNormalized.
					if (valueListener != null)
					{
						updateFromTouch(event);

						valueListener.onValueChanged(getPendingValue());
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				if (pressedThumb != null)
				{
					playheadRatio = 0;
                    if (dragging)
					{
						updateFromTouch(event);
						dragging = false;
						setPressed(false);
					} else
					{
						// A tap on a thumb that never started a drag still moves that thumb to the
						// release point.
						dragging = true;
						updateFromTouch(event);
						dragging = false;
					}
					// Clearing the held thumb routes later moves to the pending-value path.
					pressedThumb = null;
					invalidate();
					if (rangeListener != null)
					{
                        rangeListener.onRangeChanged(getMinValue(), getMaxValue(), ACTION_END);
					}
				}
				break;
			// The newest pointer becomes the active one, and the drag continues from its x.
			case MotionEvent.ACTION_POINTER_DOWN:
				final int index = event.getPointerCount() - 1;
				touchX = event.getX(index);
				activePointerId = event.getPointerId(index);
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(event);
				invalidate();
				break;
			// Cancel sends no range callback.
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					setPressed(false);
				}
				invalidate();
				break;
		}
		// Claiming every event while enabled keeps the rest of the gesture coming to this view.
		return true;
	}

    /*
     * Sets touchX and activePointerId to a new pointer following a pointer up.
     */

    private void onSecondaryPointerUp(MotionEvent event)
    {
        // Example: ACTION_POINTER_UP (6) for pointer index 1 arrives as 0x0106, giving index 1.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId)
        {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void updateFromTouch(MotionEvent event){
		final int pointerIndex = event.findPointerIndex(activePointerId);
		final float x = event.getX(pointerIndex);

        // A held thumb follows the finger through the clamping setters. Otherwise only
        // pendingNormalized changes.
        if (Thumb.MIN.equals(pressedThumb))
        {
            setMinNormalized(xToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb))
        {
            setMaxNormalized(xToNormalized(x));

		  }else{

			double normal = xToNormalized(x);
			double maxVal = Math.min(normal, maxNormalized);
			// Example: maxNormalized 0.6 and a touch at 0.8 gives 0.6.
			pendingNormalized = Math.max(0, Math.min(1, maxVal));
		}
	}

    /**
     * Tries to disallow the parent view to intercept touch events.
     */
    private void disallowParentIntercept(){
		ViewParent parent = getParent();
		if (parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

    // endregion TouchEvents

    @Override
    protected final synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Try to use a specified width if it exists. Otherwise, default to 200.
        int width = isSpecified(widthMeasureSpec) ? MeasureSpec.getSize(widthMeasureSpec) : 200;

        // Try to use a specified height if it exists. Otherwise, default to the thumb height.
        //noinspection SuspiciousNameCombination
        int height = leftThumb.getHeight();
        // For EXACTLY and AT_MOST the height is the smaller of the thumb height and the given
        // size, so the bar is never taller than its thumb image.
        if (isSpecified(heightMeasureSpec))
        {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    /**
     * True for EXACTLY and AT_MOST specs.
     */
    private boolean isSpecified(int spec)
    {
        return MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED;
    }
	@Override
	protected final synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        try
        {

            //draw video frames

            if (frameBitmap != null)
            {
                srcRect.set(0, 0, frameBitmap.getWidth() - 1, frameBitmap.getHeight() - 1);
                dstRect.set(0, 0, getWidth(), getHeight());

                canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);

            }
        }catch (Exception ex){ex.printStackTrace();}


        try
        {
            // The placeholder appears only in waveform mode, until a worker sets waveformReady.
            if (!waveformReady && mode != 1)
            {

                paint.setTextSize(48);
                paint.getTextBounds("Loading...", 0, "Loading...".length(), textBounds);
                // Text width grows linearly with size, so this size makes "Loading..." about 48dp
                // wide. Example: at density 2 the text is about 96px.
                float size = ((48 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()))) / textBounds.width();
                paint.setTextSize(size);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                //draw loading message
                canvas.drawText("Loading...", 100, getHeight() / 2, paint);
            }
        }catch (Exception ex){ex.printStackTrace();}


        rect.set(padding, 0.5f * (getHeight() - lineHeight), getWidth() - padding, 0.5f * (getHeight() + lineHeight));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
        // Red bars along the top and bottom 4% between the thumbs. Example: a 100px view gives 4px
        // bars.
        rect.set(valueToX(minNormalized), 0, valueToX(maxNormalized), getHeight() * 0.04f);
		paint.setColor(HANDLE_RED);
		canvas.drawRect(rect, paint);
        rect.set(valueToX(minNormalized), getHeight() - getHeight() * 0.04f, valueToX(maxNormalized), getHeight());
		paint.setColor(HANDLE_RED);
		canvas.drawRect(rect, paint);

        //draw shade on unused part of seek bar
        rect.set(0, 0, valueToX(minNormalized), getHeight());
        paint.setColor(SHADE_DARK);
        canvas.drawRect(rect, paint);
        rect.set(valueToX(maxNormalized), 0, getWidth(), getHeight());
        paint.setColor(SHADE_DARK);


		canvas.drawRect(rect, paint);

        canvas.drawLine(valueToX(minNormalized), getHeight() , valueToX(maxNormalized), getHeight(), paint);
        try
        {
            // Keeps the playhead from being drawn left of the min thumb. The lifted value is
            // stored back into the field.
            if (minNormalized > playheadRatio)
            {
                playheadRatio = minNormalized ;
            }

            float playStart = valueToX(minNormalized);
            float playEnd = valueToX(playheadRatio);

            rect.set(playStart, getHeight() * 0.04f, playEnd, getHeight() - getHeight() * 0.04f);
            paint.setColor(PROGRESS_TINT);
            canvas.drawRect(rect, paint);

            paint.setColor(WHITE);
            // The playhead marker is 6% of the height wide. Example: 6px on a 100px view.
            rect.set(valueToX(playheadRatio), getHeight() * 0.04f, valueToX(playheadRatio) + 0.06f * getHeight(), getHeight() - getHeight() * 0.04f);
            canvas.drawRect(rect, paint);
        }catch (Exception ex){ex.printStackTrace();}
		paint.setColor(HANDLE_RED);
		drawThumb(valueToX(minNormalized), Thumb.MIN.equals(pressedThumb), Thumb.MIN, canvas);
		drawThumb(valueToX(maxNormalized), Thumb.MAX.equals(pressedThumb), Thumb.MAX, canvas);

        // Done here rather than in setVideoSource because the view has its final size at draw
        // time. A zero width or height makes createBitmap throw. That exception is caught, which
        // leaves frameCanvas null.
        if (!initialized)
        {
            initialized = true;
            try
            {
                if (frameBitmap != null)
                {
                    // Releases the previous video's frame pixels before allocating the new bitmap.
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
                if (frameCanvas != null)
                {
                    frameCanvas = null;
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            try
            {
                //create bitmap and canvas to hold frames
                frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                frameCanvas = new Canvas(frameBitmap);

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // ThumbnailThread also renders the waveform strip in video mode. WaveformThread
            // handles waveform-only mode.
            if (mode == 1)
            {
                thumbnailThread = new ThumbnailThread(this);

                thumbnailThread.start();
            } else
            {

                waveformThread = new WaveformThread(this);

                waveformThread.start();
            }
        }

    }

    @Override
    protected final Parcelable onSaveInstanceState()
    {

        final Bundle bundle = new Bundle();

        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        // Only the two thumb positions are saved. The playhead and pending values start over.
        bundle.putDouble("MIN", minNormalized);
        bundle.putDouble("MAX", maxNormalized);
        return bundle;
    }
    @Override protected final void onRestoreInstanceState(Parcelable parcelable)
    {

        // Assumes the Bundle built by onSaveInstanceState. The restored values are used as saved,
        // without re-clamping.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minNormalized = bundle.getDouble("MIN");
        maxNormalized = bundle.getDouble("MAX");
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param x The x-coordinate in pixels.
     * @param pressed Is the thumb currently in "pressed" state?
     * @param which One of {@link Thumb#MIN} or {@link Thumb#MAX}.
     * @param canvas The canvas to draw upon.
     */
    private void drawThumb(float x, boolean pressed, Thumb which, Canvas canvas)
    {
        // Each bitmap is centred on x and on the vertical middle of the view.
        if (pressed)
        {
            if (which == Thumb.MAX)
            {
                canvas.drawBitmap(rightThumbPressed, x - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            }
            else
            {
                canvas.drawBitmap(leftThumbPressed, x - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            }
        }
        else
        {
            if (which == Thumb.MIN)
            {
                canvas.drawBitmap(leftThumb, x - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            }
            else
            {
                canvas.drawBitmap(rightThumb, x - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            }
        }
    }

    /**
     * Decides whether the given x-coordinate touches the thumb at the given normalized value.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @param normalizedThumbValue The normalized position of the thumb.
     * @return true if the thumb is touched.
     */
    private boolean isTouchingThumb(float touchX, double normalizedThumbValue)
    {
        float thumbPos = valueToX(normalizedThumbValue);
        float distance = Math.abs(touchX - thumbPos);

        // Only horizontal distance counts. Example: a 40px thumb is hit within 20px of its centre.
        return distance <= thumbHalfWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private void setMinNormalized(double value){
    	
    	// Clamping to maxNormalized first means pushing min past max stops it at max instead of
    	// moving max.
    	minNormalized = Math.max(0, Math.min(1, Math.min(value, maxNormalized)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new max normalized value to set.
     */
    private void setMaxNormalized(double value){
    	
    	// Mirrors setMinNormalized: max stops at min instead of pushing it.
    	maxNormalized = Math.max(0, Math.min(1, Math.max(value, minNormalized)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     *
     * @param normalized The normalized value.
     * @return Returns a Number (requested generic type T) instance.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized)
    {
        // Linear interpolation over the absolute range. Integral types truncate toward zero.
        // Example: Integer range 0..10 at 0.37 gives 3.7, which becomes 3.
        double value = absoluteMinValuePrim + (normalized * (absoluteMaxValuePrim - absoluteMinValuePrim));

        switch (numberType)
        {
        case LONG:
            return (T) new Long((long) value);
        case DOUBLE:
            return (T) new Double(value);
        case INTEGER:
            return (T) new Integer((int) value);
        case FLOAT:
            return (T) new Float(value);
        case SHORT:
            return (T) new Short((short) value);
        case BYTE:
            return (T) new Byte((byte) value);
        case BIG_DECIMAL:
            return (T) new BigDecimal(value);
        }
        throw new InstantiationError("can't convert " + numberType + " to a Number object");
    }

    /**
     * Converts a value to a normalized value.
     *
     * @param value The value to normalize.
     * @return The normalized value.
     */
    private double valueToNormalized(T value)
    {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim)
        {
            return 0d; // prevent division by zero, simply return 0.
        }
        // Not clamped. Example: 15 in 0..10 gives 1.5, and callers clamp.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Converts the given normalized value to an x-coordinate between the paddings.
     *
     * @param normalized The normalized value.
     * @return The mapped value.
     */
    private float valueToX(double normalized)
    {
        // Example: width 400 with padding 20 maps 0.5 to 20 + 0.5 * 360 = 200.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    /**
     * Converts an x-coordinate to a normalized value.
     *
     * @param screenCoord The x-coordinate in screen space.
     * @return The normalized value.
     */
    private double xToNormalized(float screenCoord)
    {
        int width = getWidth();
        // A view no wider than both paddings has no track, so every touch maps to 0.
        if (width <= 2 * padding)
        {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        else
        {
            // Example: x 110 on a 400px view with padding 20 gives 90 / 360 = 0.25. Results are
            // clamped to 0..1.
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    static enum Thumb
	{MIN, MAX}

    enum NumberType
    {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Exact boxed classes only. Other Number subclasses throw. A null number fails every
         * instanceof check and then throws NullPointerException in the message.
         */
        public static <E extends Number> NumberType typeOf(E number)
        {
            if (number instanceof Long)
            {
                return LONG;
            }
            if (number instanceof Double)
            {
                return DOUBLE;
            }
            if (number instanceof Integer)
            {
                return INTEGER;
            }
            if (number instanceof Float)
            {
                return FLOAT;
            }
            if (number instanceof Short)
            {
                return SHORT;
            }
            if (number instanceof Byte)
            {
                return BYTE;
            }
            if (number instanceof BigDecimal)
            {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + number.getClass().getName() + "' is not supported");
        }
    }

    /**
     * Receives the value under touches that miss both thumbs.
     */
    public interface ValueListener<T>
    {
        public void onValueChanged(T value);
    }

    /**
     * action is ACTION_MOVE or ACTION_END.
     */
    public interface RangeListener<T>
    {
        public void onRangeChanged(T minValue, T maxValue, int action);
    }
}
