/*
 * Draws a grid of fixed-size squares whose filled share follows progress divided by max, and picks
 * at random which squares get filled. onMeasure works out how many columns and rows fit, and
 * onLayout turns that into a cell count and allocates the filled-cell array. onDraw then paints
 * the cells row by row. Each time progress or max is set, new cells are added from the ones still
 * empty. Filled cells stay filled until the grid size changes and the array is rebuilt.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.pieces

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.drawRect
import com.torlatra.torrent.R
import java.util.Random

class PiecesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val cellGap = 1.dpToPx()
    /**
     * Distance from one cell to the next, so dividing the available size by it gives how many
     * cells fit.
     */
    private val cellSize = 12.dpToPx() + cellGap
    private val emptyPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.gray_light)
    }
    private val filledPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.accent_darktheme)
    }
    private val random = Random()

    /**
     * Fill state in row-major order, one entry per cell; it stays null until the first layout
     * allocates it.
     */
    private var filledCells: BooleanArray? = null
    private var cellCount = 0

    private var columns = 0
    private var rows = 0
    private var offsetX = 0

    /**
     * Every assignment re-runs the random fill; before the first layout cellCount is 0, so nothing
     * gets filled yet.
     */
    var progress = 0L
        set(value) {
            field = value
            fillRandomCells()
        }

    var max = 100L
        set(value) {
            field = value
            fillRandomCells()
        }

    private fun fillRandomCells() {
        // Guards the division by max below.
        if (max == 0L) {
            return
        }
        val emptyCells = getEmptyCellsPositions()
        val emptyCount = emptyCells.size
        if (emptyCount > 0) {
            // Cells that still have to be filled to match the current progress
            val cells = (progress * cellCount / max).toInt() - (cellCount - emptyCount)
            // Capping at emptyCount stops progress above max from asking for more cells than
            // remain.
            for (i in 0 until minOf(cells, emptyCount)) {
                // The chosen index is removed from the list afterwards, so the same cell is never
                // picked twice.
                val position = random.nextInt(emptyCells.size)
                if (position < emptyCells.size) {
                    val value = emptyCells[position]
                    filledCells?.set(value, true)
                    emptyCells.removeAt(position)
                }
            }
            invalidate()
        }
    }

    private fun resetCells() {
        // Drops all filled state and refills from scratch for the new cell count.
        filledCells = BooleanArray(cellCount)
        fillRandomCells()
    }

    /**
     * @return list of all empty cells positions
     */
    private fun getEmptyCellsPositions(): MutableList<Int> {
        // Starts from every index and removes the filled ones, so the result stays in ascending
        // order.
        val emptyCells = mutableListOf<Int>()
        for (i in 0 until cellCount) {
            emptyCells.add(i)
        }
        filledCells?.let {
            for (i in 0 until cellCount) {
                if (it[i]) {
                    emptyCells.remove(i)
                }
            }
        }
        return emptyCells
    }

    private fun setMonochrome(monoChrome: Boolean) {
        filledPaint.color = ContextCompat.getColor(
            context,
            if (monoChrome) R.color.gray else R.color.accent
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val filledCells = filledCells

        var i = 0
        for (row in 0 until rows) {
            for (y in 0 until columns) {
                // Guards against columns and rows that onMeasure changed before onLayout
                // recomputed cellCount.
                if (i >= cellCount) {
                    break
                }
                val paint = if (filledCells?.get(i) == true) {
                    filledPaint
                } else {
                    emptyPaint
                }

                // y is the column index, and offsetX centres the grid horizontally.
                val left = cellGap + y * cellSize + offsetX
                val top = cellGap + row * cellSize

                // Insets by one gap on each side, so each square is cellSize minus two gaps wide
                // and neighbours stay visibly apart.
                canvas.drawRect(
                    left + cellGap,
                    top + cellGap,
                    left + cellSize - cellGap * 2 + cellGap,
                    top + cellSize - cellGap * 2 + cellGap,
                    paint
                )
                i++
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val newCells = columns * rows
        // Rebuilds only on the first layout or when the grid size changed, so an ordinary relayout
        // keeps the current random pattern.
        if (cellCount != newCells || filledCells == null) {
            cellCount = newCells
            resetCells()
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val w = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val h = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        // Integer division drops the partial cell. For example, 100 units of width with a 13-unit
        // step gives 7 columns and 9 spare units, and half of those (4) becomes offsetX.
        columns = w / cellSize
        rows = h / cellSize

        offsetX = (w - columns * cellSize) / 2
    }
}
