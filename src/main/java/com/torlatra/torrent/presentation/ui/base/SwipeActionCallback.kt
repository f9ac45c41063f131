/*
 * ItemTouchHelper callback for leftward swipes that keeps the row at rest on screen, draws a red
 * delete panel or a green refresh panel beside it (up to one action width wide) and fires the
 * subclass callbacks when a release passes the threshold. onChildDraw keeps the state of one swipe
 * at a time across frames: the adapter position, the summed movement and whether the callbacks
 * have fired. Subclasses decide which rows swipe and which panel shows.
 */
package com.torlatra.torrent.presentation.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.hasPosition
import com.torlatra.core.common.extension.createBitmap
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.drawBitmap
import com.torlatra.core.common.extension.getColorCompat
import com.torlatra.torrent.R

/**
 * Callback to create trailing swipe action
 */
abstract class SwipeActionCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
    private val deleteIcon = context.createBitmap(R.drawable.delete_white)
    private val refreshIcon = context.createBitmap(R.drawable.ic_refresh_white)
    /**
     * Source rect spans the delete icon's full bounds and is used when drawing either icon.
     */
    private val iconSrcRect = Rect(0, 0, deleteIcon.width, deleteIcon.height)
    private val deletePaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.FILL
    }
    private val refreshPaint = Paint().apply {
        color = context.getColorCompat(R.color.material_green)
        style = Paint.Style.FILL
    }

    /**
     * Adapter position of the row being swiped; draw calls for other rows are dropped while a
     * swipe is in progress.
     */
    private var activePosition = 0
    private var wasActive = false
    /**
     * Sum of the per-frame changes in dX since the swipe began; negative means leftward.
     */
    private var swipeOffset = 0f
    private var lastDx = 0f
    /**
     * Reset at the start of each swipe, so the two callbacks run at most once per swipe.
     */
    private var actionsInitialized = false

    /**
     * Check is swipeable item at position
     */
    protected abstract fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean

    /**
     * True draws the refresh action, false the delete action, null nothing
     */
    protected abstract fun isRightSwipe(holder: RecyclerView.ViewHolder): Boolean?

    /**
     * Create swipe action adapter item
     */
    protected abstract fun createSwipeAction(holder: RecyclerView.ViewHolder): AdapterItem<*>

    /**
     * Swipe action of the holder, or null when it is not available
     */
    protected val RecyclerView.ViewHolder.item: AdapterItem<*>?
        get() = if (hasPosition()) createSwipeAction(this) else null

    companion object {
        /**
         * Negative because leftward swipes have negative dX; with density 1 it is -68 px, so
         * ACTION_WIDTH is 68 px and ICON_SIZE 32 px.
         */
        private val SWIPE_THRESHOLD = -68.dpToPx().toFloat()
        private val ACTION_WIDTH = -SWIPE_THRESHOLD.toInt()
        private val ICON_SIZE = 32.dpToPx()
    }

    /**
     * Draws the panel with its right edge at itemView.right + dX + ACTION_WIDTH; dX is clamped to
     * [-ACTION_WIDTH, 0], so the panel slides in from the right. With right 1080, width 68 and dX
     * -30 the panel spans 1050 to 1118; at -68 it spans 1012 to 1080. For a 72 px row, paddingX is
     * 18 and paddingY is 20, so the icon rect is 32 by 32.
     */
    private fun drawBackground(canvas: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float) {
        val itemView = viewHolder.itemView
        // A null result from isRightSwipe draws nothing.
        val isRight = isRightSwipe(viewHolder) ?: return
        val height = itemView.bottom - itemView.top
        val background: Bitmap
        val paint: Paint
        val x = itemView.right + dX
        val left = x.toInt()
        val top = itemView.top
        val right = (itemView.right + (dX + ACTION_WIDTH)).toInt()
        val bottom = itemView.bottom
        val paddingX = (ACTION_WIDTH - ICON_SIZE) / 2
        val paddingY = (height - ICON_SIZE) / 2
        val intersectionOffset = bottom - top - paddingY
        if (isRight) {
            paint = refreshPaint
            background = refreshIcon
        } else {
            paint = deletePaint
            background = deleteIcon
        }
        val deleteRect = Rect(left, top, right, bottom)
        canvas.drawRect(deleteRect, paint)
        val iconRect = Rect(
                left + paddingX,
                top + paddingY,
                right - paddingX,
                top + intersectionOffset
        )
        canvas.drawBitmap(background, iconSrcRect, iconRect)
    }

    /**
     * On swipe started (called only once)
     */
    protected abstract fun onSwipeStarted(holder: RecyclerView.ViewHolder)

    /**
     * On swipe completed (called only once)
     */
    protected abstract fun onSwipeCompleted(holder: RecyclerView.ViewHolder)

    /**
     * Both callbacks run in order, only on the first call since the last swipe began; onSwiped and
     * the release check in onChildDraw both come here.
     */
    private fun initActions(viewHolder: RecyclerView.ViewHolder) {
        if (!actionsInitialized) {
            onSwipeStarted(viewHolder)
            onSwipeCompleted(viewHolder)

            actionsInitialized = true
        }
    }

    final override fun onSwiped(viewHolder: RecyclerView.ViewHolder, actionState: Int) = initActions(viewHolder)

    /**
     * Returning 0 turns swiping off for that row; otherwise the START direction from the
     * constructor applies.
     */
    final override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = when {
        isSwipeEnabled(viewHolder) -> super.getSwipeDirs(recyclerView, viewHolder)
        else -> 0
    }

    /**
     * Drag directions are 0, so this is not reached for drags.
     */
    final override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                              target: RecyclerView.ViewHolder) = true

    final override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                   dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // True on the first active frame after an idle one, which marks the start of a new swipe.
        val isFirstException = !wasActive && isCurrentlyActive
        val startDx = if (isFirstException) {
            activePosition = viewHolder.adapterPosition
            wasActive = isCurrentlyActive
            swipeOffset = 0f
            lastDx = 0f
            actionsInitialized = false

            0f
        } else {
            // Ignore events of other items while one is being swiped
            if (activePosition != viewHolder.adapterPosition) return
            // Per-frame change in dX; frames with dX 0, -20, -50 bring swipeOffset to 0, -20, -50.
            dX - lastDx
        }

        swipeOffset += startDx

        // A net rightward swipe draws the row at rest and no panel.
        if (swipeOffset > 0) {
            lastDx = dX
            wasActive = isCurrentlyActive
            super.onChildDraw(canvas, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive)
            return
        }

        wasActive = isCurrentlyActive
        lastDx = dX
        // Drawn offset is limited to the action width, the tracked offset is not
        val drawOffset = swipeOffset.coerceAtLeast(SWIPE_THRESHOLD)

        // The panel is also drawn after release while the row has not yet returned to its resting
        // position.
        if (isCurrentlyActive || viewHolder.itemView.left != 0) {
            drawBackground(canvas, viewHolder, drawOffset)
        }

        if (isCurrentlyActive) {
            super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    drawOffset,
                    dY,
                    actionState,
                    isCurrentlyActive
            )
        } else {
            // Checked on frames drawn after release: an offset at or past -68 dp fires the
            // actions, and the row is always drawn back at 0.
            if (swipeOffset <= SWIPE_THRESHOLD) {
                initActions(viewHolder)
            }
            super.onChildDraw(canvas, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive)
        }
    }
}
