/*
 * Builds a horizontally scrolling grid of cards for one explore module. Each card has a cover
 * image, text and an optional vertical list of sub-nodes. ModuleVo.init parses the module JSON
 * into ItemVo and NodeVo objects, and initData stores the result. onCreateView then inflates the
 * view, converts the dp sizes to pixels, and attaches a HorizontalListWithSublistAdapter and a
 * GridSpacingItemDecoration. The adapter reads the ModuleVo sizes lazily, so initSize must run
 * before its first bind for the cards to use pixel values.
 */
package com.cylalor.explore.module

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.config.DensityUtils as DensityUtil
import com.cylalor.explore.util.ExploreLogger
import com.cylalor.explore.util.DeviceHelper
import com.cylalor.explore.util.ModuleScrollListener
import com.cylalor.explore.util.GradientUtils
import com.cylalor.explore.view.CoverView
import com.cylalor.explore.view.NodeItemView
import org.json.JSONObject
import unnamed.BaseModuleVo
import unnamed.ClickEvent
import unnamed.ClickEventCallback
import unnamed.CoverStyle
import unnamed.DimenRes
import unnamed.DrawableRes
import unnamed.ExploreParser
import unnamed.IconStyle
import unnamed.IdRes
import unnamed.LayoutRes
import unnamed.LocalizedText

/**
 * Clicks on covers, more links and sub-nodes are logged through ExploreLogger before their
 * ClickEvent is executed; ModuleVo.getModuleType returns the same TYPE constant as this module.
 */
class HorizontalListWithSublistModule : ExploreModuleBase<HorizontalListWithSublistModule.ModuleVo> {
    /**
     * Set by initData; onCreateView returns no view while it is still null.
     */
    private var baseVo: ModuleVo? = null

    companion object {
        const val TYPE = 18
    }

    constructor(activity: Activity) : super(activity) {}

    /**
     * Converts the cover sizes from dp to px in place, so after this call the fields hold pixels.
     * The conversion runs once per ModuleVo; later calls leave the pixel values as they are.
     */
    private fun initSize(vo: ModuleVo) {
        // ModuleVo keeps its converted values, so converting again would scale pixels a second
        // time; the flag prevents that if onCreateView runs more than once for the same object.
        if (vo.sizeConverted) return
        vo.sizeConverted = true
        vo.coverImageHeight = DensityUtil.dp2px(mActivity, vo.coverImageHeight)
        vo.coverImageWidth = DensityUtil.dp2px(mActivity, vo.coverImageWidth)
        vo.coverImageMarginLeft = DensityUtil.dp2px(mActivity, vo.coverImageMarginLeft)
        vo.coverImageMarginRight = DensityUtil.dp2px(mActivity, vo.coverImageMarginRight)
        vo.coverImageMarginBottom = DensityUtil.dp2px(mActivity, vo.coverImageMarginBottom)
    }

    override fun getModuleType(): Int {
        return TYPE
    }

    override fun initData(baseVo: ModuleVo) {
        this.baseVo = baseVo
    }

    /**
     * Returns null, so nothing is shown, when parent is null, the item list is empty, mActivity is
     * null or initData has not been called. Otherwise initSize must run before the adapter's first
     * bind, because its lazy size fields keep whatever baseVo holds at that moment.
     */
    override fun onCreateView(parent: ViewGroup?): View? {
        var layoutResId = LayoutRes.listLayout
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            layoutResId = LayoutRes.listLayoutTablet
        }
        if (parent != null) {
            val itemList = baseVo?.itemList
            if (itemList != null && itemList.isNotEmpty() && mActivity != null) {
                // The local copy gives a value the compiler can smart-cast to non-null, which it
                // cannot do for the mutable property.
                val baseVo = this.baseVo
                if (baseVo != null) {
                    val itemView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
                    ExploreLogger.logModuleShow(mActivity, baseVo.moduleId)
                    GradientUtils.applyStyles(itemView, baseVo.moduleNameStyle, baseVo.moduleContentStyle)
                    initSize(baseVo)
                    val recyclerView = itemView.findViewById<RecyclerView>(IdRes.exploreRecyclerView)
                    // With HORIZONTAL orientation the span count is the number of rows, so rownum
                    // cards stack in each column and the list scrolls sideways. init keeps rownum
                    // at 1 or more.
                    val manager = GridLayoutManager(mActivity, baseVo.rownum)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    recyclerView.layoutManager = manager
                    var itemLayout = LayoutRes.itemLayout
                    if (DeviceHelper.getInstance().isTablet(mActivity)) {
                        itemLayout = LayoutRes.itemLayoutTablet
                    }
                    recyclerView.adapter = HorizontalListWithSublistAdapter(baseVo, itemLayout, baseVo.itemList)
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // marginBottom and rowMargin stay in dp in ModuleVo and are converted here on
                    // each call, unlike the cover sizes, which initSize converts in place.
                    layoutParams.bottomMargin = DensityUtil.dp2px(mActivity, baseVo.marginBottom)
                    recyclerView.layoutParams = layoutParams
                    recyclerView.addOnScrollListener(ModuleScrollListener(mActivity, baseVo.moduleId))
                    // Row spacing and the left inset are passed in pixels. spanCount must equal
                    // the manager's span count for the decoration's row and column arithmetic to
                    // hold.
                    recyclerView.addItemDecoration(GridSpacingItemDecoration(
                        baseVo.rownum,
                        DensityUtil.dp2px(mActivity, baseVo.rowMargin),
                        DensityUtil.dp2px(mActivity, ExploreParser.getConfig().leftMargin)
                    ))
                    return itemView
                }
            }
        }
        return null
    }

    /**
     * Adds offsets for a horizontal grid, assuming each item fills one span: adapter position
     * modulo spanCount is the row, and positions below spanCount form the first column. With
     * spanCount 2, positions 1, 3 and 5 get top spacing, and positions 0 and 1 get the left inset.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val leftMargin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            try {
                val position = parent.getChildAdapterPosition(view)
                // spacing above every row but the first
                if (position % spanCount > 0) {
                    outRect.top = spacing
                }
                // left inset for the first column
                if (position < spanCount) {
                    outRect.left = leftMargin
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Binds one ItemVo per card; the item layout id differs between phone and tablet. The base
     * adapter's mContext supplies resources, logging context and the context for new node views.
     */
    class HorizontalListWithSublistAdapter(val baseVo: ModuleVo, layoutResId: Int, data: List<ItemVo>) : BaseQuickAdapter<ItemVo, BaseViewHolder>(layoutResId, data) {

        /**
         * Full card width in pixels: cover width plus both side margins, each converted by
         * initSize; with the defaults that is 250 + 0 + 16 dp. It is lazy, so it is read at the
         * first bind, after onCreateView has converted the sizes.
         */
        private val itemWidth by lazy {
            baseVo.coverImageWidth + baseVo.coverImageMarginLeft + baseVo.coverImageMarginRight
        }
        /**
         * Each lazy copy is read once and kept, so later changes to baseVo do not reach this
         * adapter.
         */
        private val coverImageHeight by lazy { baseVo.coverImageHeight }
        private val coverImageWidth by lazy { baseVo.coverImageWidth }
        private val coverImageMarginLeft by lazy { baseVo.coverImageMarginLeft }
        private val coverImageMarginRight by lazy { baseVo.coverImageMarginRight }
        private val coverImageMarginBottom by lazy { baseVo.coverImageMarginBottom }

        /**
         * Shared by the cover and the more link. A null event does nothing, not even logging.
         * Otherwise the click is logged twice, once as a banner click and once with position and
         * event ids, then reported through the event and executed.
         */
        fun onBannerClick(u: ClickEvent?, position: Int) {
            if (u == null) return
            ExploreLogger.logBannerClick(mContext, baseVo.moduleId)
            ExploreLogger.logItemClick(mContext, baseVo.moduleId, position, u.getEventId(), u.getSubEventId())
            u.report(baseVo.moduleId, position)
            u.execute()
        }

        /**
         * Holders are recycled, so the branches below reset what a previous item may have set: the
         * sub-list is rebuilt or cleared, and the more-link listener is replaced or removed.
         */
        override fun convert(helper: BaseViewHolder, item: ItemVo) {
            val bannerView = helper.getView<CoverView>(IdRes.bannerView)
            val nameView = helper.getView<TextView>(IdRes.nameView)
            val itemTextLl = helper.getView<LinearLayout>(IdRes.itemTextLl)
            val shortContentView = helper.getView<TextView>(IdRes.shortContentView)
            val subListContainer = helper.getView<LinearLayout>(IdRes.subListContainer)
            val showAllView = helper.getView<FrameLayout>(IdRes.showAllView)
            val moreLinkView = helper.getView<TextView>(IdRes.moreLinkView)
            // A fresh LayoutParams on each bind means the cover size and margins never carry over
            // from a recycled holder.
            val imageParams = LinearLayout.LayoutParams(coverImageWidth, coverImageHeight)
            imageParams.leftMargin = coverImageMarginLeft
            imageParams.rightMargin = coverImageMarginRight
            imageParams.bottomMargin = coverImageMarginBottom
            val layout = helper.itemView
            // Fixing the item width makes every card in the grid the same width regardless of its
            // content.
            layout.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Items without a click event are logged with -1 for both ids.
            ExploreLogger.logItemExposure(mContext, baseVo.moduleId, helper.layoutPosition, item.clickEvent?.getEventId() ?: -1L, item.clickEvent?.getSubEventId() ?: -1L)
            // Only cards that show their sub-list keep the configured cover bottom margin; the
            // others take the defaultBottomMargin dimension instead.
            if (item.showSubList != 1) {
                imageParams.bottomMargin = mContext.resources.getDimension(DimenRes.defaultBottomMargin).toInt()
            }
            bannerView.layoutParams = imageParams
            item.nameStyle?.applyTo(nameView)
            // The text container's params are edited in place; the cast requires its parent in the
            // item layout to be a FrameLayout.
            val textParams = itemTextLl.layoutParams as FrameLayout.LayoutParams
            // Margins default to 15 dp when the item has no name style. On tablets marginStart
            // becomes the right margin and marginEnd the left; the phone branch maps marginStart
            // to left and marginEnd to right. A value of 0 or less leaves the margin the params
            // already had.
            if (DeviceHelper.getInstance().isTablet(mContext)) {
                val marginStart = item.nameStyle?.marginStart ?: 15
                val marginEnd = item.nameStyle?.marginEnd ?: 15
                if (marginStart > 0) {
                    textParams.rightMargin = DensityUtil.dp2px(mContext, marginStart)
                }
                if (marginEnd > 0) {
                    textParams.leftMargin = DensityUtil.dp2px(mContext, marginEnd)
                }
            } else {
                // These local names are swapped against the style fields: this marginEnd is the
                // style's marginStart, and it is applied as the left margin.
                val marginStart = item.nameStyle?.marginEnd ?: 15
                val marginEnd = item.nameStyle?.marginStart ?: 15
                if (marginEnd > 0) {
                    textParams.leftMargin = DensityUtil.dp2px(mContext, marginEnd)
                }
                if (marginStart > 0) {
                    textParams.rightMargin = DensityUtil.dp2px(mContext, marginStart)
                }
            }
            item.shortContentStyle?.applyTo(shortContentView)
            item.coverStyle?.applyTo(bannerView)
            // helper.layoutPosition is read when the click happens, not when the card is bound, so
            // it reflects the holder's current position.
            bannerView.setOnClickListener { onBannerClick(item.clickEvent, helper.layoutPosition) }
            if (item.nodeList.isNotEmpty()) {
                subListContainer.visibility = View.GONE
                subListContainer.visibility = View.VISIBLE
                showAllView.visibility = View.VISIBLE
                // Clears nodes from the previous bind before adding this item's; without this, a
                // recycled holder would show both lists.
                subListContainer.removeAllViews()
                // The same params object is given to the container and the show-all view, so both
                // get the cover's side margins, and a later change to it affects both.
                val layoutParams = subListContainer.layoutParams as LinearLayout.LayoutParams
                layoutParams.rightMargin = coverImageMarginRight
                layoutParams.leftMargin = coverImageMarginLeft
                subListContainer.layoutParams = layoutParams
                showAllView.layoutParams = layoutParams
                // Tablets use their own more-link drawable.
                if (DeviceHelper.getInstance().isTablet(mContext)) {
                    item.moreLinkStyle?.applyText(moreLinkView, DrawableRes.moreLinkTablet, "")
                } else {
                    item.moreLinkStyle?.applyText(moreLinkView, DrawableRes.moreLink, "")
                }
                moreLinkView.setOnClickListener {
                    onBannerClick(item.clickEvent, helper.layoutPosition)
                }
                // A new NodeItemView is created for every node on every bind. The sub-item click
                // logs the index i, not the adapter position, and unlike onBannerClick it executes
                // the event without calling report.
                item.nodeList.forEachIndexed { i, vo ->
                    val nodeItemView = NodeItemView(mContext)
                    nodeItemView.bind(vo.thumbnailStyle, vo.nameStyle, vo.shortContentStyle)
                    nodeItemView.setIconSize(item.nodeIconSize)
                    nodeItemView.setOnClickListener {
                        ExploreLogger.logBannerClick(mContext, baseVo.moduleId)
                        ExploreLogger.logSubItemClick(mContext, baseVo.moduleId, i, vo.clickEvent?.getEventId() ?: -1L)
                        vo.clickEvent?.execute()
                    }
                    subListContainer.addView(nodeItemView)
                }
            } else {
                // Hiding both views and removing the listener undoes anything left by a previous
                // item that had nodes.
                subListContainer.removeAllViews()
                subListContainer.visibility = View.GONE
                showAllView.visibility = View.GONE
                moreLinkView.setOnClickListener(null)
            }
        }
    }

    /**
     * Holds one module's parsed configuration. Cover sizes start in dp and become pixels after
     * initSize, while marginBottom and rowMargin stay in dp.
     */
    class ModuleVo : BaseModuleVo<Any>() {
        var moduleNameStyle: LocalizedText? = null
        var moduleContentStyle: LocalizedText? = null
        val itemList = mutableListOf<ItemVo>()
        var moduleId = 0
        var marginBottom = 0 // 单位dp，外部需要转换成px
        var coverImageHeight = COVERIMAGE_HEIGHT_DEFAULT
        var coverImageWidth = COVERIMAGE_WIDTH_DEFAULT
        var coverImageMarginLeft = COVERIMAGE_LEFTMARGIN_DEFAULT
        var coverImageMarginRight = COVERIMAGE_RIGHTMARGIN_DEFAULT
        var coverImageMarginBottom = COVERIMAGE_BOTTOMMARGIN_DEFAULT
        internal var sizeConverted = false
        /**
         * Number of rows in the horizontal grid; init turns 0 or negative values into 1.
         */
        var rownum = 1
        var rowMargin = 0
        var textInCoverImage = 1 // 图片上文字的排列方式

        companion object {
            /**
             * Defaults in dp, used when the style object omits a key. init never sets the bottom
             * margin, so it keeps its default unless set elsewhere.
             */
            const val COVERIMAGE_HEIGHT_DEFAULT = 100
            const val COVERIMAGE_WIDTH_DEFAULT = 250
            const val COVERIMAGE_LEFTMARGIN_DEFAULT = 0
            const val COVERIMAGE_RIGHTMARGIN_DEFAULT = 16
            const val COVERIMAGE_BOTTOMMARGIN_DEFAULT = 20
        }

        override fun getModuleType(): Int {
            return TYPE
        }

        /**
         * Returns false when data is null, when data.data has no childs, or when any JSON access
         * throws. Items parsed before a failure stay in itemList. Items are appended, so calling
         * init again on the same object adds to the existing list.
         */
        override fun init(moduleId: Int, data: JSONObject?, eventCallback: ClickEventCallback?, configData: Any?): Boolean {
            if (data == null) return false
            try {
                this.moduleId = moduleId
                val dataObj = data.getJSONObject("data")
                // The module title and content come from the nested data object, while the margin,
                // row settings and style are read from the top-level data.
                if (dataObj.has("modname")) {
                    moduleNameStyle = ExploreParser.parseModuleNameStyle(dataObj.getJSONObject("modname"))
                }
                if (dataObj.has("modcontent")) {
                    moduleContentStyle = ExploreParser.parseModuleContentStyle(dataObj.getJSONObject("modcontent"))
                }
                marginBottom = GradientUtils.getMarginBottom(data)
                // optInt falls back to the default when the value cannot be read as an int. The
                // check below also clamps 0 or negatives to 1, because rownum becomes the span
                // count.
                if (data.has("rownum")) {
                    rownum = data.optInt("rownum", 1)
                    if (rownum <= 0) {
                        rownum = 1
                    }
                }
                if (data.has("rowmargin")) {
                    rowMargin = data.optInt("rowmargin", 0)
                }
                if (data.has("submodname_position")) {
                    textInCoverImage = data.optInt("submodname_position", 1)
                }
                if (data.has("style")) {
                    val styleObj = data.getJSONObject("style")
                    if (styleObj.has("cardheight")) {
                        coverImageHeight = styleObj.optInt("cardheight", COVERIMAGE_HEIGHT_DEFAULT)
                    }
                    if (styleObj.has("cardwidth")) {
                        coverImageWidth = styleObj.optInt("cardwidth", COVERIMAGE_WIDTH_DEFAULT)
                    }
                    if (styleObj.has("marginleft")) {
                        coverImageMarginLeft = styleObj.optInt("marginleft", COVERIMAGE_LEFTMARGIN_DEFAULT)
                    }
                    if (styleObj.has("marginright")) {
                        coverImageMarginRight = styleObj.optInt("marginright", COVERIMAGE_RIGHTMARGIN_DEFAULT)
                    }
                }
                // A module without childs fails init even though the header fields above are
                // already set.
                if (!dataObj.has("childs")) return false
                val childs = dataObj.getJSONObject("childs")
                val datavalue = childs.getJSONArray("datavalue")
                val size = datavalue.length()
                for (i in 0 until size) {
                    val childData = datavalue.getJSONObject(i)
                    if (childData != null) {
                        // getJSONObject throws rather than returning null when data or name is
                        // missing, and that ends the whole parse through the catch below.
                        val childDataObj = childData.getJSONObject("data")
                        if (childDataObj != null) {
                            val childBannerBean = ItemVo()
                            childBannerBean.nameStyle = ExploreParser.parseNameStyle(childDataObj.getJSONObject("name"))
                            if (childDataObj.has("shortcontent")) {
                                childBannerBean.shortContentStyle = ExploreParser.parseShortContentStyle(childDataObj.getJSONObject("shortcontent"))
                            }
                            if (childDataObj.has("coverimg")) {
                                childBannerBean.coverStyle = ExploreParser.parseCoverStyle(childDataObj.getJSONObject("coverimg"))
                            }
                            if (childDataObj.has("smallicon")) {
                                childBannerBean.iconStyle = ExploreParser.parseIconStyle(childDataObj.getJSONObject("smallicon"))
                            }
                            if (childDataObj.has("link")) {
                                childBannerBean.moreLinkStyle = ExploreParser.parseMoreLinkStyle(childDataObj.getJSONObject("link"))
                            }

                            // The click event and card style are read from the child entry itself,
                            // not from its data object.
                            if (childData.has("clickevent")) {
                                childBannerBean.clickEvent = eventCallback?.parse(childData.getJSONObject("clickevent"))
                            }
                            if (childDataObj.has("shownodes")) {
                                childBannerBean.showSubList = childDataObj.getJSONObject("shownodes").optInt("datavalue")
                            }
                            if (childData.has("style")) {
                                val styleObj = childData.getJSONObject("style")
                                if (styleObj.has("cardheight")) {
                                    // The sub-node icon size comes from the child's cardheight,
                                    // defaulting to 35 like ItemVo.
                                    childBannerBean.nodeIconSize = styleObj.optInt("cardheight", 35)
                                }
                            }
                            // Nodes are parsed only when shownodes is 1, so items parsed here
                            // carry nodes only when showSubList is 1.
                            if (childBannerBean.showSubList == 1 && childDataObj.has("childs")) {
                                childBannerBean.nodeList.addAll(getNodeList(childDataObj.getJSONObject("childs"), eventCallback))
                            }
                            itemList.add(childBannerBean)
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

        /**
         * Reads sub-nodes with the same layout as top-level children: each entry's data holds
         * name, optional shortcontent and coverimg, and the click event sits on the entry. A null
         * argument gives an empty list. A missing datavalue array or name throws to init's catch,
         * which fails the module.
         */
        private fun getNodeList(childs: JSONObject?, eventCallback: ClickEventCallback?): MutableList<NodeVo> {
            val list = mutableListOf<NodeVo>()
            if (childs == null) return list
            val datavalueArray = childs.getJSONArray("datavalue")
            val size = datavalueArray.length()
            for (i in 0 until size) {
                val dataJsonObject = datavalueArray.getJSONObject(i)
                dataJsonObject?.getJSONObject("data")?.let {
                    val vo = NodeVo()
                    vo.nameStyle = ExploreParser.parseNameStyle(it.getJSONObject("name"))
                    if (it.has("shortcontent")) {
                        vo.shortContentStyle = ExploreParser.parseShortContentStyle(it.getJSONObject("shortcontent"))
                    }
                    if (it.has("coverimg")) {
                        vo.thumbnailStyle = ExploreParser.parseCoverStyle(it.getJSONObject("coverimg"))
                    }
                    if (dataJsonObject.has("clickevent")) {
                        vo.clickEvent = eventCallback?.parse(dataJsonObject.getJSONObject("clickevent"))
                    }
                    list.add(vo)
                }
            }
            return list
        }
    }

    /**
     * One card. nodeList decides whether convert builds the sub-list, showSubList picks the cover
     * bottom margin, and nodeIconSize is passed to each NodeItemView.
     */
    class ItemVo {
        var nameStyle: LocalizedText? = null
        var shortContentStyle: LocalizedText? = null
        var coverStyle: CoverStyle? = null
        var iconStyle: IconStyle? = null
        var moreLinkStyle: LocalizedText? = null
        var clickEvent: ClickEvent? = null
        // 0 不显示子节点，1 显示子节点列表
        var showSubList = 0
        var nodeIconSize = 35
        val nodeList = mutableListOf<NodeVo>()
    }

    /**
     * 子项目
     * 几乎与ItemVo一样
     */
    class NodeVo {
        var nameStyle: LocalizedText? = null
        var shortContentStyle: LocalizedText? = null
        var thumbnailStyle: CoverStyle? = null
        /**
         * Executed directly when the node is clicked; it is set only when the entry has clickevent
         * and a callback is given.
         */
        var clickEvent: ClickEvent? = null
    }
}
