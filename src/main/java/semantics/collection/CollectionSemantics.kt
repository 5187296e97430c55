/*
 * Fills accessibility collection and item specs for semantics nodes. Explicit collectionInfo or
 * collectionItemInfo is converted directly. Otherwise, for a selectable group, the children that
 * carry the selected property form one row or one column, and isHorizontalLayout picks the
 * direction from their bounds centers. setCollectionInfo and setCollectionItemInfo filter children
 * the same way, so the group's size and each child's index agree.
 */
package semantics.collection

import accessibility.NodeInfo
import geometry.PackedVector
import geometry.packedVectorOf
import semantics.CollectionInfo
import semantics.CollectionItemInfo
import semantics.SemanticsNode
import semantics.SemanticsProperties
import semantics.getOrNull
import kotlin.math.abs

internal fun SemanticsNode.hasCollectionSemantics(): Boolean =
    config.getOrNull(SemanticsProperties.collectionInfo) != null ||
        config.getOrNull(SemanticsProperties.selectableGroup) != null

/**
 * A negative row or column count is what this check reports as lazy.
 */
private fun CollectionInfo.isLazyCollection(): Boolean =
    rowCount < 0 || columnCount < 0

/**
 * Explicit collectionInfo wins. In a selectable group, a child counts if it has the selected
 * property at all, true or false. Example: three such children side by side give 1 row and 3
 * columns, while stacked they give 3 rows and 1 column. With none, no spec is set.
 */
internal fun setCollectionInfo(node: SemanticsNode, info: NodeInfo) {
    val collectionInfo =
        node.config.getOrNull(SemanticsProperties.collectionInfo)
    if (collectionInfo != null) {
        info.setCollectionSpec(collectionInfo.toNodeCollectionInfo())
        return
    }

    val collectionChildren = mutableListOf<SemanticsNode>()
    if (node.config.getOrNull(SemanticsProperties.selectableGroup) != null) {
        val children = node.children
        for (i in children.indices) {
            val child = children[i]
            if (child.config.contains(SemanticsProperties.selected)) {
                collectionChildren.add(child)
            }
        }
    }
    if (collectionChildren.isNotEmpty()) {
        val horizontal = isHorizontalLayout(collectionChildren)
        info.setCollectionSpec(
            NodeInfo.CollectionSpec.create(
                if (horizontal) 1 else collectionChildren.size,
                if (horizontal) collectionChildren.size else 1,
                false,
                0
            )
        )
    }
}

internal fun setCollectionItemInfo(node: SemanticsNode, info: NodeInfo) {
    val collectionItemInfo =
        node.config.getOrNull(SemanticsProperties.collectionItemInfo)
    if (collectionItemInfo != null) {
        // Set first, but a selectable-group parent below can overwrite it with a derived spec.
        info.setCollectionItemSpec(collectionItemInfo.toCollectionItemInfo(node))
    }

    val parentNode = node.parent ?: return
    if (parentNode.config.getOrNull(SemanticsProperties.selectableGroup) == null) {
        return
    }

    val collectionInfo =
        parentNode.config.getOrNull(SemanticsProperties.collectionInfo)
    // Under a parent with a negative row or column count, only the explicit item info applies.
    if (collectionInfo != null && collectionInfo.isLazyCollection()) {
        return
    }

    // Nodes without the selected property get no derived position.
    if (!node.config.contains(SemanticsProperties.selected)) {
        return
    }

    val collectionChildren = mutableListOf<SemanticsNode>()
    parentNode.children.run {
        for (i in this.indices) {
            val child = this[i]
            if (child.config.contains(SemanticsProperties.selected)) {
                collectionChildren.add(child)
            }
        }
    }

    if (collectionChildren.isEmpty()) {
        return
    }

    val horizontal = isHorizontalLayout(collectionChildren)
    collectionChildren.run {
        for (i in this.indices) {
            val child = this[i]
            // Matched by id, so i is the node's position among the selectable siblings. Example:
            // vertical siblings A, B, C give B row 1, column 0; laid out horizontally, B gets row
            // 0, column 1.
            if (child.id == node.id) {
                val collectionItemInfo =
                    NodeInfo.CollectionItemSpec.create(
                        if (horizontal) 0 else i,
                        1,
                        if (horizontal) i else 0,
                        1,
                        false,
                        child.config.getOrElse(SemanticsProperties.selected) { false }
                    )
                if (collectionItemInfo != null) {
                    info.setCollectionItemSpec(collectionItemInfo)
                }
            }
        }
    }
}

/**
 * Passes the explicit counts through, with the last two arguments fixed as in the derived spec.
 */
private fun CollectionInfo.toNodeCollectionInfo(): NodeInfo.CollectionSpec =
    NodeInfo.CollectionSpec.create(
        rowCount,
        columnCount,
        false,
        0
    )

/**
 * selected is false when the item node lacks the property.
 */
private fun CollectionItemInfo.toCollectionItemInfo(
    itemNode: SemanticsNode
): NodeInfo.CollectionItemSpec =
    NodeInfo.CollectionItemSpec.create(
        rowIndex,
        rowSpan,
        columnIndex,
        columnSpan,
        false,
        itemNode.config.getOrElse(SemanticsProperties.selected) { false }
    )

// 相邻子节点在水平方向上的累计间距大于竖直方向时视为横向排列
private fun isHorizontalLayout(items: List<SemanticsNode>): Boolean {
    // Fewer than two items have no offset to compare and count as horizontal.
    if (items.size < 2) {
        return true
    }

    val offsets = mutableListOf<PackedVector>()
    if (items.size != 0 && items.size != 1) {
        var previousNode = items[0]
        for (i in 1..items.lastIndex) {
            val currentNode = items[i]
            // Uses absolute distance between neighbouring centers, so the order of travel does not
            // matter.
            val relativeOffset = packedVectorOf(
                abs(previousNode.bounds.center.x - currentNode.bounds.center.x),
                abs(previousNode.bounds.center.y - currentNode.bounds.center.y)
            )
            offsets.add(relativeOffset)
            previousNode = currentNode
        }
    }

    val reducedOffset = if (offsets.size == 1) {
        offsets.first()
    } else if (offsets.isEmpty()) {
        throw UnsupportedOperationException("Empty collection can't be reduced.")
    } else {
        // Sums the neighbour offsets per axis. Example: centers (0,0), (100,5) and (200,0) give
        // two offsets of (100,5), which total (200,10), so the layout is horizontal.
        var accumulator = offsets.first()
        for (i in 1..offsets.lastIndex) {
            val rhs = offsets[i]
            accumulator = accumulator + rhs
        }
        accumulator
    }

    val (reducedX, reducedY) = reducedOffset
    // Equal totals count as vertical.
    return reducedY < reducedX
}
