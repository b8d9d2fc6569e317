/*
 * Draws a number as fixed-width digit bitmaps, optionally preceded by the glyphs in frames 10 and
 * 11. setValue must run before drawCounter, which draws the lowest Type digits from left to right.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;

public class Counter {
    boolean needX = false;
    boolean needSlash = false;
    /**
     * Number of low digits shown, at most 5 since tensDigit holds five.
     */
    int Type = -1;
    int digitWidth = 0;
    int digitHeight = 0;
    int digitSplit = 0;
    int tensDigit[];
    GameRes res;

    public Counter(boolean needX, boolean needSlash, int aType) {
        this.needX = needX;
        this.needSlash = needSlash;
        this.Type = aType;
        this.res = GameRes.getInstance();
        this.tensDigit = new int[5];
        this.digitWidth = res.digitframes[0].getWidth();
        this.digitHeight = res.digitframes[0].getHeight();
    }

    public final void setValue(int Value) {
        // Splits the value into five decimal digits, least significant first: 1234 gives
        // 4,3,2,1,0, and with Type 3 drawCounter shows 2, 3, 4.
        tensDigit[4] = Value / 10000;
        tensDigit[3] = (Value % 10000) / 1000;
        tensDigit[2] = (Value % 1000) / 100;
        tensDigit[1] = (Value % 100) / 10;
        tensDigit[0] = (Value % 10);
    }

    public final int getWidth() {
        // Counts only glyph widths and no digitSplit; Type 3 with needX is four digit widths.
        return Type * digitWidth + (needX ? digitWidth : 0) + (needSlash ? digitWidth : 0);
    }

    public final int getDigitWidth() {
        return digitWidth;
    }

    public final void drawDigit(Canvas canvas, int digit, int x, int y) {
        canvas.drawBitmap(res.digitframes[digit], x, y, null);
    }

    public final void drawCounter(Canvas canvas, int x, int y) {
        int currX = x;
        if (needX) {
            drawDigit(canvas, 10, currX, y);
            currX += digitWidth + digitSplit;
        }
        if (needSlash) {
            drawDigit(canvas, 11, currX, y);
            currX += digitWidth + digitSplit;
        }
        for (int i = Type - 1; i >= 0; i--) {
            drawDigit(canvas, tensDigit[i], currX, y);
            currX += digitWidth + digitSplit;
        }
    }
}
