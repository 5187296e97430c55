/*
 * Binds a list of ChoiceItem rows to RecyclerView rows, with one numeric view type per item taken
 * from getChoiceMode. onCreateViewHolder maps that type to a layout and hands the inflated view to
 * the subclass's newViewHolder. onBindViewHolder fills the holder's views for the same type, and
 * any type it does not handle goes to the subclass's bindExtra. Each ViewHolder looks up every
 * view it might hold and attaches click, radio or seek listeners by type. It then forwards user
 * actions to the single adapter-wide OnItemClickListener with the row position and a type-specific
 * payload.
 */
package adapter;

import app.util.TextAutoSize;

import app.base.StringDecoder;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;
import app.config.DensityUtils;
import app.lottie.ScreenUtils;
import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;
import app.device.SpannableHelper;

import java.util.List;

import steptracker.stepcounter.pedometer.view.RippleView;

/**
 * Subclasses supply three things: layouts for unknown types, binding for unknown types and
 * construction of the concrete holder. The type number must agree across getItemViewType,
 * onCreateViewHolder, onBindViewHolder and the ViewHolder constructor.
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
   /**
    * Receives every row callback; it may stay null, and each forwarding path checks for null
    * before calling it.
    */
   OnItemClickListener listener;
   Context context;
   /**
    * Backing rows; the list is used as passed, so item positions and getItemCount follow whatever
    * the caller later does to it.
    */
   List<ChoiceItem> items;
   /**
    * Pixel size read once from a dimension resource, then passed twice as padding when an image is
    * inserted into the expanded-row texts of type 11.
    */
   private final int defaultPadding;

   public BaseListAdapter(Context context, List<ChoiceItem> items) {
      this.context = context;
      this.items = items;
      this.defaultPadding = context.getResources().getDimensionPixelSize(2131165548);
   }

   /**
    * Sets the view's width to fit the widest of all possible labels, with an 80 dp floor, so the
    * column does not jump as the selected value changes. For example, labels measuring 150 and 260
    * px against a 240 px floor give 260 px, and the loop keeps only the maximum.
    */
   private void measureLabelWidth(TextView view, String[] labels) {
      Paint paint = view.getPaint();
      float maxWidth = 0.0F;

      for (String label : labels) {
         float width = paint.measureText(label);
         if (width > maxWidth) {
            maxWidth = width;
         }
      }

      int minWidth = DensityUtils.dpToPixels(80.0F, view.getContext());
      if (maxWidth > (float)minWidth) {
         view.getLayoutParams().width = (int)maxWidth;
      } else {
         view.getLayoutParams().width = minWidth;
      }
   }

   /**
    * Uses WRAP_CONTENT (-2) only when wrapping is allowed and the text is wider than 100 dp;
    * otherwise the width is fixed at 100 dp, so short values line up in one column.
    */
   private void setValueWidth(TextView view, CharSequence text, boolean wrapContent) {
      float textWidth = view.getPaint().measureText(String.valueOf(text));
      int minWidth = DensityUtils.dpToPixels(100.0F, view.getContext());
      if (wrapContent && textWidth > (float)minWidth) {
         view.getLayoutParams().width = -2;
      } else {
         view.getLayoutParams().width = minWidth;
      }
   }

   /**
    * Sizes the value column of a title/value row. The room left is screen width minus 64 dp minus
    * the width of the title's first word. The first word is measured because the title can wrap
    * after it.
    */
   private void setTwoColumnWidths(TextView titleView, TextView valueView, CharSequence title, CharSequence value, boolean wrapContent) {
      Paint valuePaint = valueView.getPaint();
      Paint titlePaint = titleView.getPaint();
      float valueWidth = valuePaint.measureText(String.valueOf(value));
      float availableWidth = (float) DensityUtils.getScreenWidth(valueView.getContext()) - ScreenUtils.dpToPx(64.0F);
      float remainingWidth;
      if (title != null) {
         // Space left once the first word of the title is placed
         String[] words = title.toString().split(" ");
         // Splitting a title made only of spaces yields an empty array, so the whole title string
         // is measured instead of indexing past the end.
         remainingWidth = availableWidth - titlePaint.measureText(String.valueOf(words.length >= 1 ? words[0] : title.toString()));
      } else {
         remainingWidth = 0.0F;
      }

      int minWidth = DensityUtils.dpToPixels(100.0F, valueView.getContext());
      // Example: 1080 px screen with 64 dp = 192 px gives 888 px; a first word of 200 px leaves
      // 688. A 400 px value wraps its content, while an 800 px value is clamped to 688 px. Values
      // no wider than 100 dp, or rows without wrapping, get the fixed 100 dp.
      if (wrapContent && valueWidth > (float)minWidth) {
         if (remainingWidth > valueWidth) {
            valueView.getLayoutParams().width = -2;
         } else {
            valueView.getLayoutParams().width = (int)remainingWidth;
         }
      } else {
         valueView.getLayoutParams().width = minWidth;
      }
   }

   /**
    * Called from onBindViewHolder for every view type that its switch does not handle.
    */
   public abstract void bindExtra(VH holder, ChoiceItem item, int position);

   /**
    * Called from onCreateViewHolder for types without a built-in layout; the second argument is
    * the fallback layout the subclass may return.
    */
   public abstract int resolveLayoutRes(int viewType, int defaultLayoutRes);

   @Override
   public void onBindViewHolder(VH holder, int position) {
      View itemView = holder.itemView;
      if (itemView instanceof ViewGroup) {
         // Clears any ripple left on a recycled row before it shows new content.
         RippleView.resetRipple((ViewGroup)itemView);
      }

      Context itemContext = holder.itemView.getContext();
      ChoiceItem item = this.items.get(position);
      // A non-zero value is treated as a minimum row height in dp; zero leaves the current minimum
      // as it is, except for type 0 below.
      int minHeight = item.getShortcut();
      if (minHeight != 0) {
         itemView = holder.itemView;
         itemView.setMinimumHeight(DensityUtils.dpToPixels((float)minHeight, itemView.getContext()));
      }

      Integer backgroundColor = item.getPriority();
      // Null clears the background to transparent. Zero leaves the background untouched, so a
      // recycled row keeps its previous color. Any other value is applied as a color.
      if (backgroundColor == null) {
         holder.itemView.setBackgroundColor(0);
      } else if (backgroundColor != 0) {
         holder.itemView.setBackgroundColor(item.getPriority());
      }

      switch (holder.viewType) {
      case 0: {
         itemView = holder.itemView;
         // Type 0 always sets a minimum height, falling back to 52 dp, so a recycled row never
         // keeps a height from an earlier item.
         if (minHeight != 0) {
            itemView.setMinimumHeight(DensityUtils.dpToPixels((float)minHeight, itemView.getContext()));
         } else {
            itemView.setMinimumHeight(DensityUtils.dpToPixels(52.0F, itemView.getContext()));
         }

         // An analytics event is logged on every bind of a TRACKED row, so scrolling the same row
         // back into view logs it again.
         if (item.getLevel() == CardType2.TRACKED.ordinal()) {
            Analytics.logEvent(itemContext, AnalyticsCategory.LIST_ITEM, AnalyticsEvent.ITEM_SHOWN);
         }

         holder.titleView.setText(item.getTitle());
         int iconRes = item.getGroupId();
         // A zero resource id means no icon: the view is set GONE (8) rather than given an empty
         // image. Otherwise it is set VISIBLE (0) with the item's alpha.
         if (iconRes != 0) {
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            holder.statusIcon.setImageResource(iconRes);
         } else {
            holder.statusIcon.setVisibility(8);
         }

         int leadingIconRes = item.getExtraSpace();
         if (leadingIconRes != 0) {
            holder.leadingIconView.setImageResource(leadingIconRes);
            holder.leadingIconView.setVisibility(0);
         } else {
            holder.leadingIconView.setVisibility(8);
         }

         int badgeRes = item.getSpanSize();
         if (badgeRes != 0) {
            holder.badgeView.setImageResource(badgeRes);
            holder.badgeView.setVisibility(0);
         } else {
            holder.badgeView.setVisibility(8);
         }

         itemView = holder.itemView;
         // The item's elevation value is reused as equal top and bottom padding, truncated to
         // whole pixels, while the start and end padding are kept.
         itemView.setPaddingRelative(itemView.getPaddingStart(), (int)item.elevation, holder.itemView.getPaddingEnd(), (int)item.elevation);
         return;
      }
      case 2:
      case 38:
      case 47: {
         holder.titleView.setText(item.getTitle());
         // The switch is set from the item on each bind. It is not clickable (see the holder
         // constructor), so taps reach the row's click handler, which reports the current checked
         // state.
         holder.switchView.setChecked(item.isChecked());
         if (item.hasCustomTint()) {
            holder.switchView.setTrackTintList(item.getTint());
         }

         int iconRes = item.getGroupId();
         if (iconRes != 0) {
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            holder.statusIcon.setImageResource(iconRes);
         } else {
            holder.statusIcon.setVisibility(8);
         }

         // The detail view may be absent from some of these layouts, hence the null check before
         // use.
         if (holder.detailView != null) {
            if (item.getSummary() != null) {
               holder.detailView.setText(item.getSummary());
               holder.detailView.setVisibility(0);
            } else {
               holder.detailView.setVisibility(8);
            }
         }

         return;
      }
      case 5:
      case 12:
         holder.titleView.setText(item.getTitle());
         return;
      case 6:
      case 39:
      case 45:
      case 46: {
         holder.titleView.setText(item.getTitle());
         CharSequence subtitle = item.getSubtitle();
         // Type 46 shows its subtitle and accessory icon even when the subtitle is empty; the
         // other types hide both when it is empty.
         if (!TextUtils.isEmpty(subtitle) || holder.viewType == 46) {
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(0);
            holder.accessoryIcon.setVisibility(0);
         } else {
            holder.subtitleView.setVisibility(8);
            holder.accessoryIcon.setVisibility(8);
         }

         // Type 39 splits the row width between title and value; the other types here only choose
         // between a fixed 100 dp and wrapping.
         if (holder.viewType == 39) {
            this.setTwoColumnWidths(holder.titleView, holder.subtitleView, item.getTitle(), subtitle, item.isCollapsible());
         } else {
            this.setValueWidth(holder.subtitleView, subtitle, item.isCollapsible());
         }

         int iconRes = item.getGroupId();
         if (iconRes != 0) {
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            holder.statusIcon.setImageResource(iconRes);
         } else {
            holder.statusIcon.setVisibility(8);
         }

         if (holder.detailView != null) {
            if (item.getSummary() != null) {
               holder.detailView.setText(item.getSummary());
               holder.detailView.setVisibility(0);
            } else {
               holder.detailView.setVisibility(8);
            }
         }

         // Example with 1080 px screen, no icon and 56 dp = 168 px, 100 dp = 300 px: available is
         // 912. A 509 px title (including 3 dp slack) fits, since 912 - 300 = 612 ≥ 509, so the
         // value gets 403 px. A 709 px title does not fit, so the value gets 300 px.
         if (holder.viewType == 45) {
            // Fit the subtitle into the width left beside the title
            boolean noIcon;
            if (item.getGroupId() == 0) {
               noIcon = true;
            } else {
               noIcon = false;
            }

            int screenWidth = ScreenUtils.getScreenWidth();
            float margin;
            if (noIcon) {
               margin = ScreenUtils.dpToPx(56.0F);
            } else {
               // The wider 103 dp margin reserves room for the status icon when one is shown.
               margin = ScreenUtils.dpToPx(103.0F);
            }
            float availableWidth = (float) screenWidth - margin;
            float minValueWidth = ScreenUtils.dpToPx(100.0F);
            float titleWidth = TextAutoSize.getSingleLineWidth(holder.titleView, item.getTitle()) + ScreenUtils.dpToPx(3.0F);
            float valueWidth;
            if (availableWidth - minValueWidth < titleWidth) {
               valueWidth = minValueWidth;
               holder.subtitleView.getLayoutParams().width = (int)minValueWidth;
            } else {
               valueWidth = availableWidth - titleWidth;
               holder.subtitleView.getLayoutParams().width = (int)valueWidth;
            }

            // The computed width, the 14 sp and 12 sp sizes and a count of 3 go to the auto-size
            // helper. Unit 0 in setTextSize means raw pixels, matching the pixel value returned.
            float textSize = TextAutoSize.fitFontSizeToWidth(holder.subtitleView, (int)valueWidth, ScreenUtils.spToPx(14.0F), ScreenUtils.spToPx(12.0F), 3, holder.subtitleView.getText());
            holder.subtitleView.setTextSize(0, textSize);
         }

         return;
      }
      case 7:
      case 8:
      case 19:
         // These types have nothing to bind from the item.
         return;
      case 10: {
         holder.titleView.setText(item.getTitle());
         // A null or empty subtitle falls back to the item's default subtitle, so the value column
         // is never blank.
         if (item.getSubtitle() != null && !item.getSubtitle().equals("")) {
            holder.subtitleView.setText(item.getSubtitle());
         } else {
            holder.subtitleView.setText(item.getDefaultSubtitle());
         }

         int iconRes = item.getGroupId();
         if (iconRes != 0) {
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            holder.statusIcon.setImageResource(iconRes);
         } else {
            holder.statusIcon.setVisibility(8);
         }

         // The width is sized to the widest of all selectable values, not just the one shown now.
         this.measureLabelWidth(holder.subtitleView, item.getValueOptions());
         if (holder.detailView != null) {
            if (item.getSummary() != null) {
               holder.detailView.setText(item.getSummary());
               holder.detailView.setVisibility(0);
            } else {
               holder.detailView.setVisibility(8);
            }
         }

         return;
      }
      case 11: {
         int backgroundRes = item.getBackgroundRes();
         // A zero background resource falls back to a fixed drawable, so a recycled row never
         // keeps another item's background.
         if (backgroundRes != 0) {
            holder.itemView.setBackgroundResource(backgroundRes);
         } else {
            holder.itemView.setBackgroundResource(2131231032);
         }

         holder.titleView.setText(item.getTitle());
         holder.subtitleView.setText(item.getSubtitle());
         int iconRes = item.getGroupId();
         if (iconRes != 0) {
            holder.statusIcon.setImageResource(iconRes);
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            // The divider is shown and hidden together with the status icon.
            holder.dividerView.setVisibility(0);
         } else {
            holder.statusIcon.setVisibility(8);
            holder.dividerView.setVisibility(8);
         }

         CharSequence caption = item.getCaption();
         if (caption == null) {
            holder.captionView.setVisibility(8);
         } else {
            holder.captionView.setText(caption);
            holder.captionView.setVisibility(0);
         }

         // Expanded rows first hide all four sub-rows, so a recycled holder never shows a row from
         // a previous mode. An expandedMode outside 0 to 3 leaves all four hidden.
         if (item.isExpanded()) {
            holder.avatarView.setImageResource(item.getExpandedIconRes());
            holder.containerLayout.setVisibility(0);
            holder.rowLayoutA.setVisibility(8);
            holder.rowLayoutB.setVisibility(8);
            holder.rowLayoutC.setVisibility(8);
            holder.rowLayoutD.setVisibility(8);
            // Only the row matching the expanded mode is shown
            int mode = item.expandedMode;
            if (mode == 0) {
               holder.rowLayoutA.setVisibility(0);
               return;
            }

            if (mode == 1) {
               holder.rowLayoutB.setVisibility(0);
               // Mode 1 prefixes a space and passes 0 as the position argument. Mode 3 below
               // appends three spaces and passes the label length instead, the index just past the
               // label.
               holder.rowValueB.setText(SpannableHelper.insertImage(this.context, " " + this.context.getString(2131887454),
                     2131232236, 0, this.defaultPadding, this.defaultPadding));
               return;
            }

            if (mode == 2) {
               holder.rowLayoutC.setVisibility(0);
               StringBuilder builder = new StringBuilder();
               holder.rowValueC.setText(builder.append(this.context.getString(2131886701))
                     .append(StringDecoder.decode("", ""))
                     .append(this.context.getString(2131886377)));
               return;
            }

            if (mode == 3) {
               holder.rowLayoutD.setVisibility(0);
               String label = this.context.getString(2131887454);
               holder.rowValueD.setText(SpannableHelper.insertImage(this.context, label + "   ", 2131232236,
                     label.length(), this.defaultPadding, this.defaultPadding));
               return;
            }

            return;
         }

         // Collapsed rows hide the container and every sub-row and show the collapsed icon.
         holder.avatarView.setImageResource(item.getCollapsedIconRes());
         holder.containerLayout.setVisibility(8);
         holder.rowLayoutA.setVisibility(8);
         holder.rowLayoutB.setVisibility(8);
         holder.rowLayoutC.setVisibility(8);
         holder.rowLayoutD.setVisibility(8);
         return;
      }
      case 14:
      case 33: {
         int leadingIconRes = item.getExtraSpace();
         int iconRes = item.getGroupId();
         if (iconRes != 0) {
            holder.statusIcon.setVisibility(0);
            holder.statusIcon.setAlpha(item.getScale());
            holder.statusIcon.setImageResource(iconRes);
         } else {
            holder.statusIcon.setVisibility(8);
         }

         // With a leading icon the title is limited to one line, otherwise to three. The layout is
         // requested after the text is set so the new line limit takes effect.
         if (leadingIconRes != 0) {
            holder.leadingIconView.setImageResource(leadingIconRes);
            holder.leadingIconView.setVisibility(0);
            holder.titleView.setMaxLines(1);
         } else {
            holder.leadingIconView.setVisibility(8);
            holder.titleView.setMaxLines(3);
         }

         holder.titleView.setText(item.getTitle());
         holder.titleView.requestLayout();
         CharSequence summary = item.getSummary();
         // An empty as well as a null summary hides the detail view.
         if (!TextUtils.isEmpty(summary)) {
            holder.detailView.setText(summary);
            holder.detailView.setVisibility(0);
         } else {
            holder.detailView.setVisibility(8);
         }

         Animation animation = item.getAnimation();
         // A missing animation clears any animation left on the badge from a recycled row.
         if (animation != null) {
            holder.badgeView.setAnimation(animation);
            holder.badgeView.invalidate();
         } else {
            holder.badgeView.clearAnimation();
         }

         return;
      }
      case 20:
         // The listener is removed while the stored choice is checked, so setting the state from
         // data does not report a user change, then it is attached again.
         holder.choiceGroup.setOnCheckedChangeListener(null);
         holder.choiceGroup.check(item.getIconResId());
         holder.choiceGroup.setOnCheckedChangeListener(holder);
         holder.detailView.setText(item.getSummary());
         return;
      case 21:
         // For type 21 only the slider progress is bound; the change is reported when the user
         // lets go, in onStopTrackingTouch.
         holder.sliderView.setProgress(item.getBadge());
         return;
      case 22:
         holder.trailingIcon.setImageDrawable(item.getIcon());
         return;
      case 36: {
         TextView helperText = holder.helperText;
         // The helper text view may be absent; when present its text is a formatted string with
         // another resource string as its argument.
         if (helperText != null) {
            Context helperContext = helperText.getContext();
            holder.helperText.setText(helperContext.getString(2131886976, new Object[]{helperContext.getString(2131886591)}));
         }

         return;
      }
      case 43:
         if (holder.titleView != null) {
            holder.titleView.setText(item.getTitle());
            // The item's position value becomes the title's top padding, and all other padding is
            // zeroed.
            holder.titleView.setPadding(0, item.getPosition(), 0, 0);
         }

         return;
      default:
         this.bindExtra(holder, item, position);
      }
   }

   @Override
   public VH onCreateViewHolder(ViewGroup parent, int viewType) {
      int layoutRes;
      switch (viewType) {
      case 2:
         layoutRes = 2131559008;
         break;
      case 5:
         layoutRes = 2131558974;
         break;
      case 6:
      case 10:
      case 46:
         layoutRes = 2131558998;
         break;
      case 7:
         layoutRes = 2131558975;
         break;
      case 8:
         layoutRes = 2131559006;
         break;
      case 11:
         layoutRes = 2131559004;
         break;
      case 12:
         layoutRes = 2131559037;
         break;
      case 14:
         layoutRes = 2131558996;
         break;
      case 19:
         layoutRes = 2131558990;
         break;
      case 20:
         layoutRes = 2131558701;
         break;
      case 21:
         layoutRes = 2131559016;
         break;
      case 22:
         layoutRes = 2131559015;
         break;
      case 33:
         layoutRes = 2131558997;
         break;
      case 34:
         layoutRes = 2131558935;
         break;
      case 36:
         layoutRes = 2131559080;
         break;
      case 37:
         layoutRes = 2131559081;
         break;
      case 38:
         layoutRes = 2131559009;
         break;
      case 39:
         layoutRes = 2131558999;
         break;
      case 43:
         layoutRes = 2131558950;
         break;
      case 45:
         layoutRes = 2131559000;
         break;
      case 47:
         layoutRes = 2131559010;
         break;
      default:
         layoutRes = this.resolveLayoutRes(viewType, 2131559005);
         break;
      }

      // The view is inflated with the parent for layout params but not attached, as RecyclerView
      // requires.
      return this.newViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false), viewType);
   }

   /**
    * Must return a holder built for the given type, since the holder keeps that type to choose its
    * listeners and click payloads.
    */
   public abstract VH newViewHolder(View view, int viewType);

   public void setListener(OnItemClickListener listener) {
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The item's choice mode is the view type, which selects both the layout and the binding
      // branch.
      return this.items.get(position).getChoiceMode();
   }

   /**
    * One holder class serves every view type. Each view is looked up by id, and any that a layout
    * lacks stays null, so the code may only touch the views it knows a type's layout holds.
    */
   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
      /**
       * Time of the last accepted click, in elapsed milliseconds, used for the one-second repeat
       * filter in onClick.
       */
      private long lastClickTime = 0L;
      final int viewType;
      final View overlayView;
      final TextView titleView;
      final TextView subtitleView;
      final ImageView statusIcon;
      final ImageView leadingIconView;
      final SwitchCompat switchView;
      final ImageView badgeView;
      final ImageView avatarView;
      final ImageView trailingIcon;
      final ImageView accessoryIcon;
      ImageView thumbnailView;
      final RadioButton radioOne;
      final RadioButton radioTwo;
      final RadioGroup choiceGroup;
      final TextView primaryLabel;
      final TextView secondaryLabel;
      final TextView tertiaryLabel;
      final TextView detailView;
      final TextView captionView;
      final TextView hintView;
      final TextView helperText;
      final SeekBar sliderView;
      final View dividerView;
      final LinearLayout containerLayout;
      TextView valueView;
      TextView valueSubView;
      TextView rowValueD;
      TextView rowValueC;
      TextView rowValueB;
      LinearLayout sectionRowOne;
      LinearLayout sectionRowTwo;
      LinearLayout sectionRowThree;
      ConstraintLayout rowLayoutA;
      ConstraintLayout rowLayoutD;
      ConstraintLayout rowLayoutC;
      ConstraintLayout rowLayoutB;

      public ViewHolder(View view, int viewType) {
         super(view);
         this.viewType = viewType;
         this.titleView = (TextView)view.findViewById(2131363288);
         this.subtitleView = (TextView)view.findViewById(2131364658);
         this.dividerView = view.findViewById(2131364717);
         this.captionView = (TextView)view.findViewById(2131363255);
         this.containerLayout = (LinearLayout)view.findViewById(2131363580);
         this.badgeView = (ImageView)view.findViewById(2131363264);
         this.leadingIconView = (ImageView)view.findViewById(2131363403);
         this.switchView = (SwitchCompat)view.findViewById(2131363967);
         SwitchCompat switchCompat = this.switchView;
         if (switchCompat != null) {
            // The switch does not take touches itself, so a tap anywhere on the row goes to the
            // row's click handler.
            switchCompat.setClickable(false);
         }

         this.detailView = (TextView)view.findViewById(2131363120);
         this.statusIcon = (ImageView)view.findViewById(2131363372);
         this.avatarView = (ImageView)view.findViewById(2131363347);
         this.primaryLabel = (TextView)view.findViewById(2131362571);
         this.secondaryLabel = (TextView)view.findViewById(2131362570);
         this.tertiaryLabel = (TextView)view.findViewById(2131364454);
         this.choiceGroup = (RadioGroup)view.findViewById(2131363923);
         this.sliderView = (SeekBar)view.findViewById(2131363962);
         this.trailingIcon = (ImageView)view.findViewById(2131363379);
         this.accessoryIcon = (ImageView)view.findViewById(2131363326);
         this.radioOne = (RadioButton)view.findViewById(2131363867);
         this.radioTwo = (RadioButton)view.findViewById(2131363868);
         this.hintView = (TextView)view.findViewById(2131363093);
         this.rowLayoutA = (ConstraintLayout)view.findViewById(2131362556);
         this.valueView = (TextView)view.findViewById(2131364677);
         this.valueSubView = (TextView)view.findViewById(2131364497);
         this.rowLayoutB = (ConstraintLayout)view.findViewById(2131362559);
         this.rowValueB = (TextView)view.findViewById(2131364678);
         this.rowLayoutC = (ConstraintLayout)view.findViewById(2131362557);
         this.rowValueC = (TextView)view.findViewById(2131364506);
         this.sectionRowOne = (LinearLayout)view.findViewById(2131363599);
         this.sectionRowTwo = (LinearLayout)view.findViewById(2131363600);
         this.sectionRowThree = (LinearLayout)view.findViewById(2131363601);
         this.rowLayoutD = (ConstraintLayout)view.findViewById(2131362555);
         this.rowValueD = (TextView)view.findViewById(2131364327);
         this.helperText = (TextView)view.findViewById(2131363116);
         this.thumbnailView = (ImageView)view.findViewById(2131363309);
         this.overlayView = view.findViewById(2131364728);
         // Types 0, 2, 5, 6, 38 and 39 skip the branches below and reach the plain row listener at
         // the end. The other types attach their own listeners and return early.
         if (viewType != 0 && viewType != 2) {
            if (viewType == 14 || viewType == 33) {
               this.itemView.setOnClickListener(this);
               // For types 14 and 33 the row, the container and the badge all report clicks;
               // onClick tells them apart by the view passed in.
               this.containerLayout.setOnClickListener(this);
               this.badgeView.setOnClickListener(this);
               return;
            }

            if (viewType == 36) {
               ImageView thumbnail = this.thumbnailView;
               if (thumbnail != null) {
                  // The thumbnail may be absent, so it is registered only when found.
                  thumbnail.setOnClickListener(this);
               }

               return;
            }

            if (viewType != 5 && viewType != 6 && viewType != 38 && viewType != 39) {
               switch (viewType) {
               case 10:
               case 12:
                  this.itemView.setOnClickListener(this);
                  return;
               case 11:
                  // Type 11 reports clicks from the row, the container and six inner views. Each
                  // of these must exist in the type 11 layout, as there are no null checks here.
                  this.containerLayout.setOnClickListener(this);
                  this.itemView.setOnClickListener(this);
                  this.valueView.setOnClickListener(this);
                  this.valueSubView.setOnClickListener(this);
                  this.sectionRowOne.setOnClickListener(this);
                  this.sectionRowTwo.setOnClickListener(this);
                  this.sectionRowThree.setOnClickListener(this);
                  this.captionView.setOnClickListener(this);
                  return;
               case 20:
                  this.choiceGroup.setOnCheckedChangeListener(this);
                  // The radio buttons' default circles are replaced with a transparent drawable.
                  this.radioOne.setButtonDrawable(android.R.color.transparent);
                  this.radioTwo.setButtonDrawable(android.R.color.transparent);
                  return;
               case 21:
                  this.sliderView.setOnSeekBarChangeListener(this);
                  return;
               case 22:
                  this.itemView.setOnClickListener(this);
                  return;
               case 45:
               case 46:
               case 47:
                  this.itemView.setOnClickListener(this);
                  return;
               default:
                  return;
               }
            }
         }

         this.itemView.setOnClickListener(this);
      }

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
         BaseListAdapter<VH> adapter = BaseListAdapter.this;
         OnItemClickListener itemListener = adapter.listener;
         if (itemListener != null) {
            // The id of the newly checked button is passed as the payload.
            itemListener.onItemClick(adapter, this.getAdapterPosition(), checkedId);
         }
      }

      @Override
      public void onClick(View view) {
         // Example: an accepted click at 5000 ms followed by another at 5400 ms gives 400 < 1000,
         // so a type 0 row drops the second one. Rows of types 2, 12, 20, 21, 38 and 47 accept it.
         // A dropped click does not update lastClickTime, so the window is not extended.
         long now = SystemClock.elapsedRealtime();
         // Repeated clicks within a second are ignored, except on rows that change a value
         if (now - this.lastClickTime < 1000L) {
            int type = this.viewType;
            if (type != 2 && type != 20 && type != 21 && 12 != type && type != 38 && type != 47) {
               return;
            }
         }

         View itemView = this.itemView;
         if (itemView instanceof ViewGroup) {
            RippleView.resetRipple((ViewGroup)itemView);
         }

         this.lastClickTime = now;
         if (BaseListAdapter.this.listener != null) {
            BaseListAdapter<VH> adapter = BaseListAdapter.this;
            // The payload depends on the holder's view type: null for plain rows, the switch state
            // for toggle rows, or a specific view.
            int type = this.getItemViewType();
            switch (type) {
            case 0:
            case 5:
            case 6:
            case 12:
            case 39:
            case 45:
            case 46:
               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), (Object)null);
               return;
            case 2:
            case 38:
            case 47:
               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), this.switchView.isChecked());
               return;
            case 10:
               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), this.accessoryIcon);
               return;
            case 11:
               // A tap on the row itself sends null. A tap on one of the six inner views sends
               // that view. Any other registered view, the container here, sends the container.
               if (view == this.itemView) {
                  adapter.listener.onItemClick(adapter, this.getAdapterPosition(), (Object)null);
                  return;
               }

               if (view != this.valueView && view != this.valueSubView && view != this.sectionRowOne && view != this.sectionRowTwo && view != this.sectionRowThree && view != this.captionView) {
                  adapter.listener.onItemClick(adapter, this.getAdapterPosition(), this.containerLayout);
                  return;
               }

               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), view);
               return;
            case 14:
            case 33:
               // For types 14 and 33 the row sends null, and the container or badge sends the view
               // that was tapped.
               if (view == this.itemView) {
                  adapter.listener.onItemClick(adapter, this.getAdapterPosition(), (Object)null);
                  return;
               }

               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), view);
               return;
            case 22:
               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), this.trailingIcon);
               return;
            case 36:
               adapter.listener.onItemClick(adapter, this.getAdapterPosition(), view);
               return;
            default:
               return;
            }
         }
      }

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
         BaseListAdapter<VH> adapter = BaseListAdapter.this;
         OnItemClickListener itemListener = adapter.listener;
         if (itemListener != null) {
            // The selected index is forwarded as the payload, and onNothingSelected sends null
            // instead.
            itemListener.onItemClick(adapter, this.getAdapterPosition(), position);
         }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
         BaseListAdapter<VH> adapter = BaseListAdapter.this;
         OnItemClickListener itemListener = adapter.listener;
         if (itemListener != null) {
            itemListener.onItemClick(adapter, this.getAdapterPosition(), (Object)null);
         }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
         // The final progress is sent once per drag, when the user lifts the finger.
         BaseListAdapter<VH> adapter = BaseListAdapter.this;
         OnItemClickListener itemListener = adapter.listener;
         if (itemListener != null) {
            itemListener.onItemClick(adapter, this.getAdapterPosition(), seekBar.getProgress());
         }
      }
   }
}
