/*
 * Draws a bar chart for a ChartData model: a baseline axis, bottom labels whose layout depends on
 * the period, rounded bars, optional icons, a value tag over the selected bar and a dashed target
 * line. The constructor reads values, colors, typefaces and scaled bitmaps once. onMeasure records
 * the height, and onDraw derives chartBottom and pixelsPerUnit from it on every pass. When
 * animation is on, the first draw starts a Timer task that moves animY upward and posts invalidate
 * to the UI handler; bar tops are clipped to animY until the tallest bar is reached. On wide
 * charts a touch maps x to a 1-based column key, and detaching cancels the timer, recycles the
 * bitmaps and clears the listeners.
 */
package app.chart;

import pedometer.steptracker.calorieburner.stepcounter.R;
import app.config2.DateUtil;
import app.font.FontManager;
import app.util.BitmapCache;
import app.config.DensityUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BarChartView extends View {

	private int viewHeight;
	private Context context;
	private ChartData model;
	private Paint paint =  new Paint();
	private float scale;
	private int columnWidth;
	private int slotCount;
	/**
	 * Top of the value scale, taken from model.getGridStep(); the drawable height from
	 * barTopOffset to chartBottom maps onto 0..maxValue.
	 */
	private float maxValue;
	/**
	 * Goal value from model.getMaxValue(); it sets the target line and the color threshold, and a
	 * value of zero or less turns target coloring off.
	 */
	private float targetValue;
	/**
	 * Largest bar value, after the same division by 60 used in onDraw; the animation stops once
	 * animY reaches this bar's top.
	 */
	private float maxBarValue;
	private boolean animating;
	private Timer t;
	private AnimationTask tt;
	private Handler handler =  new Handler();
	/**
	 * Key highlighted by the color choices, given at construction; it is separate from
	 * selectedKey, which only touches update.
	 */
	private int currentIndex;
	private SelectionListener listener;
	private CompletionListener completionListener;
	/**
	 * Only every labelStep-th column gets a label, starting from index firstIndex.
	 */
	private int labelStep;
	private int firstIndex;
	/**
	 * Chosen in the constructor before any text size is set, so it is measured at the paint's
	 * default size; labels equal to not_available are skipped.
	 */
	private String widestLabel;
	private float labelTextSize;
	private float chartBottom;
	private Bitmap cylinderBitmap = null;
	private RectF barRect = new RectF();
	private Path path = new Path();
	/**
	 * Gap above the scale's top; recomputed in each onDraw and raised when the target line would
	 * sit too close to the top.
	 */
	private float barTopOffset;
	private float labelOffset;
	private Paint.FontMetrics fontMetrics;
	private float minGap;
	private float pixelsPerUnit;
	/**
	 * Current animation ceiling in pixels; while animating, a bar top is never drawn above this y.
	 */
	private float animY;
	/**
	 * Keys are 1-based column numbers: onDraw centers key k at (k - 0.5) * columnWidth.
	 */
	private LinkedHashMap<Integer, HashMap<String, Object>> valuesByKey;
	/**
	 * Rebuilt from valuesByKey on every draw, keeping the map's insertion order.
	 */
	ArrayList<Integer> keyList = new ArrayList<Integer>();
	private int valueCount;
	private ArrayList<String> labels;
	private int visibleCount;
	private int totalWidth;
	/**
	 * Set by touches; in wide period-1 charts it decides whether the cylinder icon is lifted by
	 * labelOffset.
	 */
	private int selectedKey;
	private float textHeight;
	private Typeface titleTypeface;
	private Typeface labelTypeface;
	private Typeface valueTypeface;
	private int axisColor;
	private int labelColor;
	private int highlightColor;
	@SuppressWarnings("unused")
	private int lineColor; 
	private int barColor;
	private int targetColor;
	private int alertColor;
	private int selectedColor;
	private int overColor;
	private int selectedBarColor;
	private DashPathEffect dashEffect;
	private int goalLineColor;
	private Bitmap markerBitmap;
	private float iconSize;

	public interface SelectionListener {
		public void onBarSelected(int id);
	}
	
	public interface CompletionListener {
		public void onAnimationEnd();
	}
	
	/**
	 * Reads everything it needs from the model once, so later model changes are not seen except
	 * through the getValueAt and period calls made in onDraw.
	 */
	public BarChartView (Context context, ChartData model, int selectedId, boolean animated,
			SelectionListener selectionListener,
			CompletionListener completionListener) {
		super(context);
		this.context = context;
		this.model = model;
		this.currentIndex = selectedId;
		this.listener = selectionListener;
		this.completionListener = completionListener;
		this.scale = model.getDensity();
		this.valuesByKey = model.getEntries();
		this.labels = model.getLabels();
		String not = context.getString(R.string.not_available);
		float w, widest = 0;
		widestLabel = "";
		for (String label : labels) {
			if (!label.equals(not)) {
				w = paint.measureText(label);
				if (w > widest) {
					widest = w;
					widestLabel = label;
				}
			}
		}
		this.maxValue = model.getGridStep();
		this.columnWidth = model.getColumnWidth();
		float val;
		for(int key : valuesByKey.keySet()) {
			val = model.getValueAt(key);
			// Metric 2 values are divided by 60 here and again in onDraw; both places must match,
			// or the animation end point and the bar heights disagree.
			if (model.getMetric() == 2) {
				val /= 60f;
			}
			if (maxBarValue < val) {
				maxBarValue = val;
			}	
		}
		// Animation is only turned on when there is at least one entry; otherwise onDraw reports
		// completion at once.
		if (this.valuesByKey.size() > 0) {
			this.animating = animated;
		}
		this.targetValue = model.getMaxValue();
		this.valueCount = model.getEntries().size();
		this.labelStep = model.getLabelInterval();
		this.firstIndex = model.getLabelOffset();
		this.visibleCount = model.getSlotCount();
		this.totalWidth = columnWidth * visibleCount;
		this.titleTypeface = FontManager.getInstance().getTitleTypeface(context);
		this.labelTypeface = FontManager.getInstance().getLabelTypeface(context);
		this.valueTypeface = FontManager.getInstance().getValueTypeface(context);
		Resources res = context.getResources();
		this.axisColor = res.getColor(R.color.black);
		this.labelColor = res.getColor(R.color.white);
		this.highlightColor = res.getColor(R.color.element_details);
		this.lineColor = res.getColor(R.color.black);
		this.barColor = res.getColor(R.color.stats_blue1);
		this.targetColor = res.getColor(R.color.stats_blue2);
		this.alertColor = res.getColor(R.color.stats_blue3);
		this.selectedColor = res.getColor(R.color.stats_blue4);
		this.overColor = res.getColor(R.color.analysis_bar_max);
		this.selectedBarColor = res.getColor(R.color.light_gray);
		this.goalLineColor = context.getResources().getColor(R.color.brown);
		Bitmap bmp = BitmapCache.loadResourceBitmap(context, R.drawable.ic_check);
		// columnWidth / 2 is an integer division. With columnWidth 60 and scale 2: 30 - 20 = 10,
		// and max(10, 20) gives a 20-pixel marker.
		float width = columnWidth / 2;
		iconSize = Math.max((int)(width - 10f * scale), (int)(10f * scale));
		markerBitmap = scaleBitmap( bmp, (int)iconSize, (int)iconSize); 
		refreshCylinderBitmap();
		// Dashes 4dp long, separated by 4dp gaps, for the target line.
		float[] intervals = new float[]{4 * scale, 4 * scale};
		dashEffect = new DashPathEffect(intervals, 0);
		this.updateFontMetrics();
	}
		
	/**
	 * Week view uses 60% of the column. Otherwise bars are 8dp wide, unless the column is 10dp or
	 * narrower, where half the column is used. For example, scale 2 and columnWidth 20 give 20 -
	 * 16 <= 4, so the width is 10.
	 */
	private float getCylinderWidth() {
		if (model.isWeekView()) {
			return 0.6f * columnWidth;
		}
		if (columnWidth - 8 * scale <= 2 * scale) {
			return 0.5f * columnWidth;
		}
		return 8 * scale;
	}
		
	/**
	 * labelTextSize is 0 until this runs, so the non-hourly labels in onDraw depend on
	 * onSizeChanged having been called first.
	 */
	private void resetLabelSize() {
		labelTextSize = 12;
	}
		
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimer();
		cancelAnimTask();
		recycleBitmaps();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		listener = null;
		completionListener = null;
	}
	
	private void cancelAnimTask() {
		if (tt != null) {
			tt.cancel();
		}
		tt = null;
	}

	/**
	 * Also clears animating, so the next onDraw draws bars at full height and reports completion.
	 */
	private void stopTimer() {
		if (t != null) {
			t.cancel();
		}
		animating = false;
		t = null;
	}
		
	/**
	 * Rebuilds the marker only when it is missing or recycled, using the same size formula as the
	 * constructor.
	 */
	private void refreshMarkerBitmap() {
		if (markerBitmap == null || markerBitmap.isRecycled()) {
			Bitmap bmp = BitmapCache.loadResourceBitmap(context, R.drawable.ic_check);
			if (bmp != null) {
				float w = columnWidth / 2;
				int sz = Math.max((int)(w - 10 * scale),
						(int)(10 * scale));
				Bitmap resized = scaleBitmap(bmp, sz, sz);
				if (markerBitmap != null && !markerBitmap.isRecycled()) {	
					markerBitmap.recycle();
					markerBitmap = null;
				}
				markerBitmap = resized;
			}
		}
	}

	/**
	 * The icon size depends on the period. Period 2 uses w / 0.8, and period 1 uses max(0.8w,
	 * 20dp). With w = 16 and scale 2, that is 20 for period 2 and max(12, 40) = 40 for period 1.
	 * Any other period returns and leaves the bitmap as it is.
	 */
	private void refreshCylinderBitmap() {
		if (model == null) {
			return;
		}
		if (cylinderBitmap == null || cylinderBitmap.isRecycled()) {
			Bitmap bmp = BitmapCache.loadResourceBitmap(context, R.drawable.ic_cylinder);
			if (bmp != null) {
				float w = getCylinderWidth();
				int mode = model.getPeriod();
				int sz;
				switch(mode) {
					case 2:
						sz = (int)(w / 0.8f);
						break;
					case 1:
						sz = Math.max((int)(w * 0.8), (int)(20 * scale));
					break;
					default: return;
				}
				Bitmap resized = scaleBitmap(bmp, sz, sz);
				if (cylinderBitmap != null && !cylinderBitmap.isRecycled()) {
					cylinderBitmap.recycle();
					cylinderBitmap = null;
				}
				cylinderBitmap = resized;
			}
		}
	}
	
	/**
	 * Draws the source into a new ARGB_8888 bitmap of w by h with filtering. If allocation fails,
	 * it asks for GC and tries once more, and returns null when both attempts fail, so callers
	 * must handle null.
	 */
	private Bitmap scaleBitmap(Bitmap bmp, int w, int h) {
		int oldW = bmp.getWidth();
		int oldH = bmp.getHeight();
		float sx = (float)w / oldW;
		float sy = (float)h / oldH;
		Bitmap newBmp = null;
		boolean oom = false;
		try {
			newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		catch (NullPointerException e) {
		    e.printStackTrace();
		    oom = true;
		}
		catch (IllegalArgumentException e) {
		    e.printStackTrace();
		    oom = true;
		}
		catch (OutOfMemoryError e) {
		    e.printStackTrace();
		    oom = true;
		}
		if (newBmp == null || oom) {
			System.gc();
			System.gc();
			try {
				newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			catch (NullPointerException e) {
			    e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
			    e.printStackTrace();
			}
			catch (OutOfMemoryError e) {
			    e.printStackTrace();
			}
		}
		if (newBmp == null) {
			return null;
		}

		Canvas canvas = new Canvas(newBmp); 
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
			    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Paint paintLocal = new Paint();
		paintLocal.setAntiAlias(true);
		paintLocal.setFilterBitmap(true);
		canvas.drawBitmap(bmp, matrix, paintLocal);
		return newBmp;
	}
	
	/**
	 * labelOffset is three quarters of the rounded-up ascent-to-descent height. For example, 27.3
	 * rounds up to 28, which gives 21. textHeight is the full line height kept free below the
	 * axis.
	 */
	private void updateFontMetrics() {
		paint.setTypeface(labelTypeface);
		paint.setTextSize(DensityUtils.scaleTextSize(12, context));
		this.fontMetrics = paint.getFontMetrics();
		this.labelOffset = (float)(Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 3.0 / 4.0);
		this.textHeight = fontMetrics.bottom-fontMetrics.top;
		this.minGap = 7 * scale;
	}
	
	/**
	 * Only in periods 1 and 2 does onDraw shift the calendar by days when it checks for the
	 * baseline alert.
	 */
	private boolean isDayBased() {
		return ((model.getPeriod() == 2) ||
				(model.getPeriod() == 1));
	}
	
	private void recycleBitmaps() {
		if (markerBitmap != null && !markerBitmap.isRecycled()) {
			markerBitmap.recycle();
			markerBitmap = null;
		}
		if (cylinderBitmap != null && !cylinderBitmap.isRecycled()) {
			cylinderBitmap.recycle();
			cylinderBitmap = null;
		}
	}
	
	// Raises the animated bar top every tick until the tallest bar is fully shown.
	private class AnimationTask extends TimerTask {

		@Override
		public void run() {
			// Each tick raises the ceiling by one thousandth of the axis y, with the task
			// scheduled every millisecond.
			animY -= (chartBottom / 1000f); 
			
			// The stop point is the tallest bar's top, computed with the same formula onDraw uses
			// for y0. The completion listener is called here on the timer thread, not on the UI
			// thread.
			if (animY <= barTopOffset + (maxValue - maxBarValue) * pixelsPerUnit) {
				animating = false;
				animY = chartBottom;
				stopTimer();
				tt = null;
				if (completionListener != null) {
					completionListener.onAnimationEnd();
				}
			}
			// invalidate is posted to the handler because this runs on the Timer thread.
			if (handler != null) {
				final Runnable r = new Runnable() {

					public void run() {
						invalidate();
					}

				};
				handler.post(r);
			}
		}
	}
		
	@Override
	public void onDraw(Canvas canvas) { 
		paint.setAntiAlias(true);
		paint. setStyle(Paint. Style. FILL);
		paint.setTypeface(titleTypeface);
		paint.setPathEffect(null);
		barTopOffset = labelOffset / 2;
		// Leaves a label line plus 12dp below the axis.
		chartBottom = viewHeight - textHeight - 12 * scale;
		// If the target line would fall within minGap of the top, barTopOffset is pushed down. For
		// example, with maxValue 10000, target 9900 and 400 px of height, the gap is 4 px; at
		// scale 1 that is <= 7, so barTopOffset becomes 8.
		if ((maxValue >= targetValue) && ((maxValue - targetValue) *
				(chartBottom - barTopOffset) / maxValue) <= minGap) {
			barTopOffset = minGap + 1;
		}
		pixelsPerUnit = (chartBottom - barTopOffset) / maxValue;
		
		paint.setTypeface(labelTypeface);
		paint.setTextSize(DensityUtils.scaleTextSize(12, context));
		paint.setStrokeWidth(1 * this.scale);
		paint.setColor(axisColor);
		canvas.drawLine(0, chartBottom, totalWidth, chartBottom, paint);
		float x1, x2, x3;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		paint.setTypeface(valueTypeface);
		String label;
		// Period 0 labels only indexes 6, 12 and 18, so labels must hold at least 19 entries. The
		// first label ends at column 6's center, the second is centered on column 12, and the
		// third starts at column 18's center, clamped to the right edge.
		if (model.getPeriod() == 0) {
			paint.setColor(labelColor);
			String label6 = labels.get(6);
			String label12 = labels.get(12);
			String label18 = labels.get(18);
			float offset = 0;
			float sw;
			float textSize = 12;
			do {
				paint.setTextSize(DensityUtils.scaleTextSize(textSize, context));
				sw = paint.measureText(label6);
				x1 = 6 * columnWidth - 0.5f * columnWidth - sw;
				// When the first label would start left of 0, it is pinned at 0, and the other two
				// move right by a third of the overflow.
				if (x1 < 0) {
					offset = -x1/3;
					x1 = 0;
				}
				sw = paint.measureText(label12);
				x2 = 12 * columnWidth - 0.5f * columnWidth - sw/2 + offset;
				sw = paint.measureText(label18);
				x3 = 18 * columnWidth - 0.5f * columnWidth + offset;
				if (x3 > getWidth() - sw) {
					x3 = getWidth() - sw;
				}
				textSize -= 1f;
			}
			// Shrinks the text by 1 per pass until neighbouring labels are at least 2dp apart or
			// the size falls below 8.
			while (((x1 +
					paint.measureText(label6) +
					2 * dm.density >= x2) || 
					(x2 + paint.measureText(label12) +
					2 * dm.density >= x3)) &&
					textSize >= 8f);
			canvas.drawText(label6, x1, viewHeight - labelOffset/3, paint); 
			canvas.drawText(label12, x2, viewHeight - labelOffset/3, paint); 
			canvas.drawText(label18, x3, viewHeight - labelOffset/3, paint); 
		}
		else {
			float barWidth;
			float fitSize;
			float sw;
			int count = labels.size();
			// Label index i is centered at (i + 0.5) * columnWidth, which is the center of column
			// key i + 1.
			for(int i = firstIndex; (i < count) && i < visibleCount; i += labelStep) {
				paint.setTextSize(DensityUtils.scaleTextSize(labelTextSize, context));
				label = labels.get(i);
				barWidth = paint.measureText(label);
				// A not_available label may use the width of labelStep columns plus 5 px of slack.
				// For example, labelStep 2 and columnWidth 30 give 60 px. If it does not fit, the
				// text is scaled down, to no less than 7 for labels under 8 chars and 10
				// otherwise. If it still does not fit, it is split in half onto two lines, with
				// the first half raised by labelOffset.
				if (label.equals(context.getString(R.string.not_available))) {
					paint.setColor(highlightColor);
					barWidth = labelStep * (float)columnWidth;
					if (barWidth + 5 >= paint.measureText(label)) {
						x1 = Math.min(Math.max(0, (i + 0.5f) * columnWidth -
								0.5f * paint.measureText(label)), totalWidth - paint.measureText(label));
						canvas.drawText(label, x1, viewHeight - fontMetrics.bottom, paint);
					}
					else {
						float minSize = (label.length() < 8) ? 7 : 10;
						fitSize = labelTextSize * (barWidth / paint.measureText(label));
						fitSize = Math.max(minSize, fitSize);
						paint.setTextSize(DensityUtils.scaleTextSize(fitSize, context));
						if (paint.measureText(label) <= barWidth + 5) {
							x1 = Math.min(Math.max(0, (i + 0.5f) * columnWidth -
									0.5f * paint.measureText(label)), 
									totalWidth - paint.measureText(label));
							canvas.drawText(label, x1, viewHeight - fontMetrics.bottom, paint);
						}
						else {
							String label1 = label.substring(0, label.length()/2);
							String label2 = label.substring(label.length()/2);
							float l1 = paint.measureText(label1);
							float l2 = paint.measureText(label2);
							x1 = Math.max(0, (i + 0.5f) * columnWidth - l1/2);
							x2 = Math.max(0, (i + 0.5f) * columnWidth - l2/2);
							canvas.drawText(label1, x1, viewHeight - fontMetrics.bottom -
									labelOffset, paint);
							canvas.drawText(label2, x2, viewHeight - fontMetrics.bottom,
									paint);
						}
					}
				}
				else {
					// The size is fitted to widestLabel rather than to each label, so all ordinary
					// labels share one size, with a floor of 6.
					barWidth = labelStep * (float)columnWidth;
					sw = paint.measureText(widestLabel);
					if (sw > barWidth) {
						fitSize = labelTextSize * (barWidth / sw);
						fitSize = Math.max(6, fitSize);
						paint.setTextSize(DensityUtils.scaleTextSize(fitSize, context));
					}
					barWidth = paint.measureText(label);
					paint.setColor(labelColor);
					canvas.drawText(label, Math.max(0, (i + 0.5f) * columnWidth -
							0.5f * barWidth), viewHeight - fontMetrics.bottom, paint);
				}
			}
		}
		float val, x, x0;
		float y0;
		keyList.clear();
		if ((valuesByKey != null) && (valuesByKey.size() > 0)) {
			keyList.addAll(valuesByKey.keySet());
		}
		int barStart, barEnd;
		// The corner radius is a quarter of the bar width, so the rounded cap is 2 * offset tall.
		float barWidth = getCylinderWidth();
		float offset = barWidth / 4;
		Calendar cal = Calendar.getInstance();
		boolean isAlert, isSelected;
		float r;
		boolean noAnalysis = (targetValue <= 0);
		float w; 
		// Only the first visibleCount keys, in map order, are drawn.
		for(int i = 0; (i < keyList.size()) && i < visibleCount; i++) {
			int key = keyList.get(i);
			val = model.getValueAt(key); 
			if (model.getMetric() == 2) {
				val /= 60f;
			}
			// The selection tag is only shown on non-wide period-1 charts.
			isSelected = (!model.isWide() && (key == currentIndex) &&
					model.getPeriod() == 1);
			if (val > 0) {
				// Key 3 with columnWidth 40 centers at 100.
				x = (float) ((key - 0.5) * columnWidth);
				y0 = barTopOffset + (maxValue - val) * pixelsPerUnit;
				// Larger y is lower, so max() keeps the bar below the ceiling. animY is still 0
				// before the first startAnimation, so that frame draws bars flat at the axis.
				if (animating) {
					if (animY == 0) {
						y0 = Math.max(y0, chartBottom);
					}
					else {
						y0 = Math.max(y0, animY);
					}
				}
				cal.setTimeInMillis(model.getStartTime());
				if (model.getPeriod() == 0) {
					cal.add(Calendar.HOUR_OF_DAY, key - 1);
					paint.setColor(barColor);
				}
				else {
					if (noAnalysis) {
						paint.setColor(key == currentIndex ? 
								selectedBarColor : barColor);
					}
					else {
						if (isDayBased()) {
							cal.add(Calendar.DAY_OF_YEAR,  key - 1);
						}
						// An alert is a bar whose date key equals the model's baseline and whose
						// value is at least 6000. In periods other than 1 and 2 the calendar stays
						// at the start time.
						isAlert = ((DateUtil.keyFromCalendar(cal) ==
								model.getBaseline()) && (val >= 6000));
						if (isAlert) {
							// The cylinder icon sits above the bar, or above the cap for short
							// bars. It is skipped while animating and on the selected tag bar.
							if (!animating && !isSelected) {
								paint.setColor(Color.BLACK);
								r = Math.min(chartBottom - 2 * offset, y0);
								refreshCylinderBitmap();
								if (cylinderBitmap != null && !cylinderBitmap.isRecycled()) {
									if (model.isWide() && model.getPeriod() == 1 && selectedKey != key) {
										canvas.drawBitmap(cylinderBitmap, (int)(x -
												cylinderBitmap.getWidth()/2f),
												r - cylinderBitmap.getHeight() - labelOffset -
												2 * scale,
												paint);
									}
									else {
										canvas.drawBitmap(cylinderBitmap, (int)(x -
												cylinderBitmap.getWidth()/2f),
												r - cylinderBitmap.getHeight() -
												2 * scale,
												paint); 
									}
								}
							}
							paint.setColor(key == currentIndex ? 
									selectedColor : alertColor);
						}
						else {
							// In each color pair, the bar equal to currentIndex gets the first
							// color.
							if (val >= targetValue) {
								paint.setColor(key == currentIndex ? 
										overColor : targetColor);
							}
							else {
								paint.setColor(key == currentIndex ? 
										selectedBarColor : barColor);
							}
						}
					}
				}
				barStart = (int)(x - barWidth/2);
				barEnd = (int)(x + barWidth/2);
				// When the bar is shorter than its cap, the cap is anchored at the axis. Every
				// positive value therefore shows at least 2 * offset pixels: with a 16 px bar,
				// that is 8 px.
				if (y0 + 2 * offset > chartBottom) {
					barRect.set(barStart, chartBottom - 2 * offset, barEnd, chartBottom);
					canvas.drawRoundRect(barRect, offset, offset, paint);
					canvas.drawRect(barStart, chartBottom - offset, barEnd,
							chartBottom, paint);
				}
				else {
					// The cap is drawn at the top, and a rectangle runs from the cap's middle down
					// to the axis to square off its lower corners.
					barRect.set(barStart, y0, barEnd, y0 + 2 * offset);
					canvas.drawRoundRect(barRect, offset, offset, paint);
					canvas.drawRect(barStart, y0 + offset, barEnd, chartBottom, paint);
				}
				// draw marker
				float wMin = iconSize + 10 * scale;
				// The marker needs period 1, metric 0, no animation and a value at or above the
				// target. It is skipped when both the cap and the bar height are smaller than the
				// icon plus 10dp.
				if (((2 * offset < wMin) && (chartBottom - y0 < wMin)) ||
						animating || 
						(model.getPeriod() != 1) ||
						(model.getMetric() != 0) ||
						val < targetValue) {
					//draw nothing
				}
				else {
					paint.setColor(Color.BLACK);
					refreshMarkerBitmap();
					if (markerBitmap != null && !markerBitmap.isRecycled()) {
						canvas.drawBitmap(markerBitmap,
								x - markerBitmap.getWidth()/2f,
								y0 + 5 * scale,
								paint);
					}
				}
				// The tag is at least as wide as the bar, or the text plus 8dp, and is clamped
				// inside 0..totalWidth. Its bottom sits 8dp above the bar top, or above the cap
				// for short bars, leaving room for a 4dp arrow.
				if (isSelected) {
					paint.setTypeface(labelTypeface);
					paint.setTextSize(DensityUtils.scaleTextSize(11, context));
					Paint.FontMetricsInt fm = paint.getFontMetricsInt();
					float textHeight = fm.bottom - fm.top;
					String count = String.valueOf((int)val);
					w = paint.measureText(count);
					float arrowWidth = 8 * scale;
					float tagWidth = Math.max(getCylinderWidth(), w + 8 * scale);
					float tagHeight = 4 * scale + textHeight;
					float arrowHeight = 4 * scale;
					float xl = x - tagWidth/2;
					xl = Math.max(xl, 0);
					xl = Math.min(xl, totalWidth - tagWidth);
					float yb = Math.min(y0, chartBottom - 2 * offset) - arrowHeight-4 * scale;
					barRect.set(xl, yb - tagHeight, xl + tagWidth, yb);
					paint.setColor(overColor);
					canvas.drawRoundRect(barRect, 4 * scale, 4 * scale, paint);
					// The arrow's base is clamped to stay inside the tag's rounded corners, while
					// its tip still points at the bar center x.
					x0 = Math.max(x, 4 * scale + arrowWidth/2);
					x0 = Math.min(x0,totalWidth - 4 * scale - arrowWidth/2); 
					path.reset();
					path.moveTo(x0 - arrowWidth/2, yb-1);
					path.lineTo(x0 + arrowWidth/2, yb-1);
					path.lineTo(x, yb-1+arrowHeight);
					path.lineTo(x0 - arrowWidth/2, yb-1);
					paint.setColor(overColor);
					canvas.drawPath(path, paint);
					paint.setColor(highlightColor);
					canvas.drawText(count, xl + tagWidth/2 - w/2,
							yb - tagHeight/2 + textHeight/2 - fm.bottom, paint);
					
				}
			}
		}
		// draw target line
		if ((valueCount > 0) && (targetValue > 0) && (targetValue <= maxValue)) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dashEffect);
			paint.setColor(goalLineColor);
			paint.setStrokeWidth(1 * scale);
			y0 = barTopOffset +
					(maxValue - targetValue) * pixelsPerUnit;
			path.reset();
			path.moveTo(0, y0);
			path.lineTo(totalWidth, y0);
			canvas.drawPath(path, paint); 
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
		}
		// startAnimation does nothing while a task exists. Without animation, completion is
		// reported after every draw.
		if (animating) {
			startAnimation();
		}
		else {
			if (completionListener != null) {
				completionListener.onAnimationEnd();
			}
		}
    }
	
	/**
	 * Starts the ceiling at the axis and ticks every millisecond on a new Timer thread.
	 */
	private void startAnimation() {
		if (tt == null) {
			t = new Timer();
			tt = new AnimationTask();
			animY = chartBottom;
			t.schedule(tt, 0, 1);
		}
	}
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The width ignores the measure spec and is always columnWidth times the slot count. The
    	// height is kept in viewHeight for onDraw's layout.
    	viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(totalWidth, viewHeight);
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetLabelSize();
	}
    
    /**
     * On wide charts every event is consumed. On ACTION_UP, x 95 with columnWidth 40 gives
     * ceil(2.375) = 3, matching key 3's column from 80 to 120. The listener is told even when the
     * index is not a key, which setSelectedKey ignores.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
    	if (model.isWide()) {
    		int action = event.getAction();
    		if (action == MotionEvent.ACTION_UP) {
    			if (listener != null) {
    				float x = event.getX();
    				int index = (int)Math.ceil(x/model.getColumnWidth());
    				setSelectedKey(index);
    				listener.onBarSelected(index);
    			}
    		}
    		return true;
    	}
    	return super.onTouchEvent(event);
    }
    
    /**
     * Reports whether the timer task exists, not the animating flag.
     */
    public boolean isAnimating() {
    	return tt != null;
    }
    
    /**
     * Unknown keys are ignored, and a redraw happens only for wide charts, the only case where
     * selectedKey changes what is drawn.
     */
    public void setSelectedKey(int key) {
    	if (valuesByKey.containsKey(key)) {
    		selectedKey = key;
    		if (model.isWide()) {
    			invalidate();
    		}
    	}
    }
}
