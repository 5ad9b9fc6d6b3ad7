/*
 * Draws text in one of two ways: text with either listed character in its first two positions, or
 * with at most one character, is drawn by hand as only its first laid-out line, and all other text
 * uses the default TextView drawing.
 */
package com.alvania.chartbills

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class RtlTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        val s = text.toString()
        // The length check comes before s[1], so short-circuiting keeps empty or one-character
        // text from indexing past the end; empty text takes the hand-drawn path.
        if(s.startsWith("\u06a9") || s.startsWith("\u06af") || (s.length <= 1) || (s[1] == '\u06a9' || s[1] == '\u06af')) {
             if(layout.lineCount > 0) {
                val lineStart = layout.getLineStart(0)
                val lineEnd = layout.getLineEnd(0)

                var line = s.substring(lineStart, lineEnd)
                val lineLeft = layout.getLineLeft(0)
                val baseline = layout.getLineBaseline(0)

                var leftPadding = totalPaddingLeft
                // For example, a 10-character first line keeps 7 characters plus three dots, so
                // its length stays 10.
                if (s.length > line.length) {
                    // only the first line is drawn, so mark the cut-off text with an ellipsis
                    line = line.dropLast(3) + "..."
                    leftPadding = 0
                }

                paint.color = currentTextColor
                // The x position is the line's left edge plus the padding chosen above, and y is
                // the first baseline moved down by the top padding.
                canvas.drawText(line, (lineLeft + leftPadding).toFloat(), baseline + totalPaddingTop.toFloat(), paint)
            }
        } else {
            super.onDraw(canvas)
        }
    }

    private val textColor = currentTextColor
}
