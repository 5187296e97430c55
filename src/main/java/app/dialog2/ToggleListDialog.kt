/*
 * Bottom-sheet dialog that lists permission-type switches, keeps checked rows above unchecked
 * ones, and lets checked rows be reordered by dragging. `bindContent` loads the items, sets
 * `HEART_RATE` aside when the device has no camera, sorts checked rows first and records the
 * starting states. `ToggleAdapter` works directly on the dialog's `items` list, wrapped by
 * `DragSortManager`. Switch toggles and drag moves therefore change that same list, and
 * `shareSelected` saves the final order and states from it. `onDismiss` logs a close event only if
 * confirm never ran.
 */
package app.dialog2

import app.guide.LevelTable as TextFormatter
import app.drag.DragRange
import app.drag.DragSortListener
import app.drag.DragSortManager
import com.chad.library.adapter.base.BaseViewHolder
import app.recycler.WrapperUtils
import app.animation2.SlideItemAnimator
import app.base.StringDecoder
import app.feedback.WaterGuideHelper
import app.util.AnalyticsReporter
import app.util.ServiceStateHelper as ReminderScheduler
import app.util.StepUtils
import app.broadcast.LocalBroadcaster
import app.config.DensityUtils as DimenUtils
import permission.PermissionUtil
import steptracker.stepcounter.pedometer.MainActivity
import steptracker.stepcounter.pedometer.R

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ToggleListDialog : SheetDialogFragment() {
    // 列表数据：勾选项在前，未勾选项在后
    private val items: MutableList<Pair<PermissionUtil.PermissionType, Boolean>> = mutableListOf()
    // 条件不满足时不在列表中展示、但保存时仍需一并写回的项
    private var pendingItem: Pair<PermissionUtil.PermissionType, Boolean>?=null
    // 记录是否点击过确认，关闭时据此决定是否埋点
    private var actionDone: Boolean = false
    // 打开时的初始勾选状态
    private val checkedStates = mutableMapOf<PermissionUtil.PermissionType, Boolean>()
    // 原始 adapter 作为数据源，wrappedAdapter 作为实际设置给 RecyclerView 的适配器
    private var adapter: ToggleAdapter? = null
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    // 拖拽控制器
    private var touchHelper: DragSortManager? = null
    override fun getLayoutRes(): Int = R.layout.lib_dialog_toggle_list

    override fun bindContent(view: View, ctx: Context) {
        // 加载列表，并将勾选项前置、未勾选项后置
        items.clear()
        // Reset on every bind so that a pending item from an earlier bind is not saved again when
        // the camera check now passes.
        pendingItem=null
        val raw = PermissionUtil.loadItems(ctx)
        val hasCamera = StepUtils.hasCamera(ctx)
        raw.forEach {
            // With no camera, `HEART_RATE` is left out of the visible list. It is kept in
            // `pendingItem` so that saving still writes back its stored state.
            if (it.first == PermissionUtil.PermissionType.HEART_RATE && hasCamera.not()) {
                pendingItem = it
                return@forEach
            }
            items.add(it)
        }
        // `filter` keeps the relative order inside each group. For example, [A off, B on, C on]
        // becomes [B, C, A]. Dragging and `toggleItem` both rely on this checked-first order.
        val checked = items.filter { it.second }
        val unchecked = items.filter { !it.second }
        items.clear()
        items.addAll(checked)
        items.addAll(unchecked)

        // 记录初始勾选状态
        checkedStates.clear()
        // Holds only the visible items, not `pendingItem`. `shareSelected` compares `WATER`
        // against this snapshot to decide whether to report a change.
        items.forEach { checkedStates[it.first] = it.second }

        // 关闭按钮：点击后安全关闭
        view.findViewById<View>(R.id.btn_toggle_close)!!.setOnClickListener { dismissSafely() }
        val rv = view.findViewById<RecyclerView>(R.id.rv_toggle)!!
        rv.isNestedScrollingEnabled = false
        // 初始化原始适配器（持有 items 数据）
        adapter = ToggleAdapter(items)
        // 初始化拖拽控制器并创建包装适配器
        touchHelper = DragSortManager()
        wrappedAdapter = touchHelper?.wrap(adapter!!)
        rv.layoutManager = LinearLayoutManager(ctx)
        // 设置给 RecyclerView 的是包装后的适配器
        rv.adapter = wrappedAdapter
        // 拖拽动画
        rv.itemAnimator = SlideItemAnimator()
        // 绑定 RecyclerView 到拖拽控制器，开启拖拽事件监听
        touchHelper?.attachTo(rv)
        // 确认按钮：保存勾选结果并关闭弹窗
        view.findViewById<View>(R.id.btn_toggle_share)!!.setOnClickListener {
            shareSelected(ctx)
        }

        // 头部提示文案
        val title = view.findViewById<TextView>(R.id.tv_toggle_title)!!
        val tpl = ctx.getString(R.string.sub_privilege_hide_tip_another, StringDecoder.decode("", ""))
        title.text = TextFormatter.decorate(tpl, ctx, DimenUtils.getDimenPx(ctx, R.dimen.dp_14))

        // 打开对话框埋点
        AnalyticsReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    override fun onDestroyView() {
        // 先释放拖拽控制器与包装适配器
        try {
            // The drag controller is released and cleared before the wrapper adapter. The try
            // block lets `adapter` still be cleared and `super.onDestroyView` still run if either
            // release throws.
            touchHelper?.release()
            touchHelper = null
            wrappedAdapter?.let { WrapperUtils.release(it) }
            wrappedAdapter = null
        }catch (e:Exception){
            e.printStackTrace()
        }
        adapter = null
        super.onDestroyView()
    }

    private fun shareSelected(context: Context) {
        // Set before `dismissSafely` is reached, so the `onDismiss` that follows skips the close
        // event.
        actionDone = true
        val ordered = mutableListOf<Pair<PermissionUtil.PermissionType, Boolean>>()
        ordered.addAll(items)
        // The hidden item goes after all visible rows, so it is saved even though the user could
        // not see or move it.
        pendingItem?.let { ordered.add(it) }
        PermissionUtil.PlanRefresher.refresh(context,ordered,true)
        LocalBroadcaster.get(context).sendBroadcast(Intent(StringDecoder.decode(
            "",""
        )
        ))
        // 若通知项处于开启状态，额外发送一条广播
        val notifChecked = ordered.firstOrNull { it.first == PermissionUtil.PermissionType.WATER }?.second == true
        if (notifChecked) {
            LocalBroadcaster.get(context).sendBroadcast(Intent(StringDecoder.decode(
                "",""
            )))
        }
        // A missing entry counts as unchecked on both sides. For example, if `WATER` started on
        // and is now off, `reportChange(context, false)` runs. If its state is unchanged, nothing
        // is reported.
        val wasChecked = checkedStates[PermissionUtil.PermissionType.WATER] ?: false
        val nowChecked = ordered.firstOrNull { it.first == PermissionUtil.PermissionType.WATER }?.second ?: false
        if (wasChecked != nowChecked) {
            reportChange(context,nowChecked)
        }
        // Only visible checked items are described, so `pendingItem` never appears in this event.
        // An empty selection logs a fixed value instead of a joined list.
        val sb = items.filter { it.second }
        val sel = if (sb.isEmpty()) StringDecoder.decode("", "") else sb.joinToString(StringDecoder.decode("", "")) { describeItem(it) }
        AnalyticsReporter.logEventPair(context, StringDecoder.decode(
            "",""
        ), StringDecoder.decode("", ""), sel)
        dismissSafely()
    }

    private fun describeItem(pair: Pair<PermissionUtil.PermissionType, Boolean>): CharSequence {
        return pair.first.label
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 关闭时若未点击确认，上报一次关闭事件
        if (!actionDone) {
            // `requireContext` is used because this runs as the dialog closes, not from a click
            // handler that already has a context.
            AnalyticsReporter.logEvent(requireContext(), StringDecoder.decode(
                "",""
            ), StringDecoder.decode("", ""))
        }
        (activity as? MainActivity)?.onDialogDismissed(4)
    }

    /**
     * Both branches build the event text from the guide category and tip text. Only the enabled
     * branch also schedules the water reminder.
     */
    private fun reportChange(context: Context, enabled: Boolean) {
        val UmCategory = WaterGuideHelper.getGuideCategory(context)
        val UmTip = WaterGuideHelper.getTipText(context)
        val sb = StringBuilder()
        if (enabled) {
            sb.append(UmCategory).append(StringDecoder.decode("", "")).append(UmTip).append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))
            ReminderScheduler.scheduleWaterReminder(context)
        } else {
            sb.append(UmCategory).append(StringDecoder.decode("", "")).append(UmTip).append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))
        }
        WaterGuideHelper.EventTracker.trackEvent(requireContext(), StringDecoder.decode(
            "",""
        ), sb.toString())
    }

    /**
     * The constructor gets the dialog's own `items` list, not a copy. Every change made here is
     * what `shareSelected` later saves.
     */
    inner class ToggleAdapter(
        private val items: MutableList<Pair<PermissionUtil.PermissionType, Boolean>>
    ) : RecyclerView.Adapter<ToggleAdapter.ToggleViewHolder>(), DragSortListener<ToggleAdapter.ToggleViewHolder> {

        /**
         * Stable IDs come from the type's ordinal in `getItemId`, so they are unique only while
         * each type appears once in the list.
         */
        init {
            // 启用稳定 ID
            setHasStableIds(true)
        }

        /**
         * The row is removed and then reinserted. A checked row goes to the end of the checked
         * block, and an unchecked row goes to the end of the list. For example, [A on, B on, C
         * off, D off] with C switched on gives [A, B, C, D] with the first three on. Switching A
         * off instead gives [B, C, D, A] with B on and the rest off.
         */
        private fun toggleItem(position: Int, checked: Boolean) {
            val pair = items[position]
            val newPair = pair.first to checked

            items.removeAt(position)

            if (checked) {
                val firstUncheckedIndex = items.indexOfFirst { !it.second }
                val insertIndex = if (firstUncheckedIndex == -1) items.size else firstUncheckedIndex
                items.add(insertIndex, newPair)
            } else {
                items.add(newPair)
            }
            // A full refresh is used because one toggle can move the section title and the drag
            // icons on other rows too.
            notifyDataSetChanged()
        }

        /**
         * Dragging is confined to positions 0 to `checkedCount - 1`, which relies on the
         * checked-first order. With nothing checked, no range is given.
         */
        override fun getDragRange(holder: ToggleViewHolder, position: Int): DragRange? {
            val checkedCount = items.count { it.second }
            return if (checkedCount > 0) DragRange(0, checkedCount - 1) else null
        }

        /**
         * For example, with 2 checked rows only targets 0 and 1 are accepted, so a checked row
         * cannot be dropped among unchecked ones.
         */
        override fun canDropAt(fromPosition: Int, targetPosition: Int): Boolean {
            val checkedCount = items.count { it.second }
            return targetPosition < checkedCount
        }

        /**
         * A drag starts only on a checked row, and only when the touch falls inside that row's
         * drag handle.
         */
        override fun canStartDrag(holder: ToggleViewHolder, position: Int, touchX: Int, touchY: Int): Boolean {
            val isChecked = items[position].second
            if (!isChecked) return false
            return isTouchInside(holder.handleView, touchX, touchY)
        }

        /**
         * Rebinds every row when the drag state changes so that title and icon visibility are
         * recomputed from the current list.
         */
        override fun onDragStateChanged(state: Int) { notifyDataSetChanged() }

        /**
         * Moves the entry in the shared list and calls no notify itself. The full refresh happens
         * in `onDragStateChanged` and `onItemDropped`. Out-of-range indices are caught and
         * printed.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            if (fromPosition != toPosition) {
                try {
                    val removed = items.removeAt(fromPosition)
                    items.add(toPosition, removed)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onItemDropped(fromPosition: Int, toPosition: Int, moved: Boolean) { notifyDataSetChanged() }

        /**
         * The handle's layout bounds are shifted by its translation, rounded by adding 0.5 before
         * truncating, and both ends are inclusive. For example, with left 100, right 140 and
         * `translationX` 10.4, the offset is 10 and x from 110 to 150 counts as inside.
         */
        private fun isTouchInside(view: View, x: Int, y: Int): Boolean {
            val offsetX = (view.translationX + 0.5f).toInt()
            val offsetY = (view.translationY + 0.5f).toInt()
            val left = view.left + offsetX
            val right = view.right + offsetX
            val top = view.top + offsetY
            val bottom = view.bottom + offsetY
            return x in left..right && y in top..bottom
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToggleViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_toggle, parent, false)
            return ToggleViewHolder(v)
        }

        override fun getItemCount(): Int = items.size

        // 以类型序号作为行项目的稳定 ID
        override fun getItemId(position: Int): Long = items[position].first.ordinal.toLong()

        override fun onBindViewHolder(holder: ToggleViewHolder, position: Int) {
            val pair = items[position]
            val type = pair.first
            val checked = pair.second
            val ctx = holder.itemView.context
            val desc = when (type) {
                PermissionUtil.PermissionType.WATER -> ctx.getString(R.string.sub_privilege_notify_desc)
                PermissionUtil.PermissionType.HEART_RATE -> ctx.getString(R.string.sub_privilege_camera_desc)
            }
            holder.subtitleView.text = desc
            // The listener is cleared before `isChecked` is set, so a recycled view's old listener
            // cannot call `toggleItem` during binding.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = checked
            val firstUnchecked = items.indexOfFirst { !it.second }
            // The section title appears only on the first unchecked row and is hidden on all
            // others.
            val titleVisibility = if (checked) View.GONE else if (position == firstUnchecked) View.VISIBLE else View.GONE
            holder.titleView.visibility = titleVisibility
            val dragVisibility = if (checked) View.VISIBLE else View.GONE
            holder.iconView.visibility = dragVisibility

            holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                onSwitchChanged(holder, this, isChecked)
            }
            val thumb = holder.switchView.thumbDrawable
            val thumbWidth = thumb?.intrinsicWidth ?: 0
            val factor = holder.switchView.context.resources.getInteger(R.integer.switch_thumb_factor)
            // For example, a 40px thumb with a factor of 1 gives 40 × 1 × 0.7 / 2 = 14, applied as
            // −14px. A missing thumb drawable gives 0.
            val finalOffset = thumbWidth * -1.0f * factor * 0.7f / 2.0f
            holder.subtitleView.translationX = finalOffset
            // The switch is shifted only on checked rows and is reset to 0 otherwise, because
            // recycled views keep their last translation.
            if (checked) {
                holder.switchView.translationX = finalOffset
            } else {
                holder.switchView.translationX = 0f
            }
        }

        inner class ToggleViewHolder(view: View) : BaseViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tv_toggle_item_title)!!
            private val rowLayout: ConstraintLayout = view.findViewById(R.id.cl_toggle_item)!!
            val switchView: SwitchCompat = view.findViewById(R.id.sw_toggle_item)!!
            val subtitleView: TextView = view.findViewById(R.id.tv_toggle_item_desc)!!
            val iconView: ImageView = view.findViewById(R.id.iv_toggle_item_icon)!!
            val handleView: View = view.findViewById(R.id.ivDragHandle)!!

        }

        private fun onSwitchChanged(holder: ToggleViewHolder, adapter: ToggleAdapter, isChecked: Boolean) {
            // The position is read when the switch changes, not captured at bind time. It is
            // `NO_POSITION` while the row is being removed or laid out again, and then the toggle
            // is ignored.
            val finalPos = holder.adapterPosition
            if (finalPos == RecyclerView.NO_POSITION) return
            adapter.toggleItem(finalPos, isChecked)
        }
    }
}
