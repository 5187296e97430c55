/*
 * Base popup menu that keeps its items, optional subtitles, selected index, height cap and
 * selection listener. The constructor stores these and holds the context only weakly. It then
 * inflates the subclass layout, measures it, makes the window outside-touchable and focusable, and
 * calls initViews while still inside the constructor.
 */
package app.popup;

import app.util.DialogUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePopupWindow extends PopupWindow {
    protected String[] items; // 菜单项数据
    protected String[] subtitles; // 菜单副标题数据
    protected int selectedIndex = -1; // 当前选中的菜单项索引
    public int contentWidth; // 菜单宽度
    public int contentHeight; // 菜单高度
    /**
     * The list subclass treats -1 as no height cap.
     */
    public int maxHeight;
    protected DialogUtils.SelectionListener listener = null; // 菜单选择监听器
    protected WeakReference<Context> contextRef; // 弱引用的上下文

    protected View contentView; // 菜单内容视图
    protected View anchorView; // 锚点视图

    // 构造方法，初始化菜单项、选中项和监听器
    public BasePopupWindow(Context context, View anchorView, String[] items, int selectedIndex, int maxHeight, DialogUtils.SelectionListener listener) {
        this(context, anchorView, items, null, selectedIndex, maxHeight, listener);
    }

    public BasePopupWindow(Context context, View anchorView, String[] items, String[] subtitles, int selectedIndex, int maxHeight, DialogUtils.SelectionListener listener) {
        // Weak so the popup does not keep the context alive; getContext returns null once the
        // context is collected, and init then skips all setup, leaving contentView null.
        this.contextRef = new WeakReference<>(context);

        this.anchorView = anchorView;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.maxHeight = maxHeight;
        this.listener = listener;
        this.subtitles = subtitles;

        init();
    }

    protected abstract int getLayoutId();

    // 初始化菜单布局和属性
    private void init() {
        if (getContext() == null) return;

        // 加载菜单布局
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);

        // 设置布局尺寸
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        // 测量内容视图尺寸
        contentView.measure(0, 0);
        // Measured with unspecified specs, so these hold the content's natural size, taken before
        // initViews runs.
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        // 设置点击外部关闭、获取焦点等属性
        setOutsideTouchable(true);
        setFocusable(true);

        // Called during construction, so fields that the subclass constructor assigns still hold
        // their defaults here.
        initViews();
    }

    protected Context getContext() {
        Reference<Context> ref = contextRef;
        if (ref != null && ref.get() != null) return contextRef.get();
        return null;
    }

    protected abstract void initViews();
}
