/*
 * Cuts a sprite sheet laid out as frameCount columns by dirCount rows into one bitmap per cell.
 * Transparent borders are trimmed from each cell, and the position of the trimmed image inside its
 * cell is remembered. The current frame and direction select a flat cell index, and paint draws
 * that cell with rotation and scale around a pivot given in full-cell coordinates, so trimming
 * does not shift the sprite. Instances come only from createFromBitmap, which returns null if
 * slicing fails.
 */
package alriren.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import alriren.tools.Log;

public class Sprite {
	/**
	 * Trimmed bitmaps in row-major order at index frameCount*dir + frame. An entry is null for a
	 * cell with no visible pixel.
	 */
	private Bitmap[] frame;
	/**
	 * x, y pairs giving each trimmed bitmap's position inside its cell; cell i uses entries 2i and
	 * 2i+1.
	 */
	private int[] frameOfs;
	private int frameWidth, frameHeight;
	private int frameCount, dirCount;
	private Matrix mx = new Matrix();
	private Paint pnt = new Paint();
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float angle = 0f;
	private int pivotX, pivotY;
	private int currentFrame = 0;
	private int currentDir = 0;
	/**
	 * Flat index into frame. It equals currentFrame + currentDir*frameCount except after setFrame.
	 */
	private int currentOfs = 0;
	
	private Sprite() {
		pnt.setColor(0xffffffff);
		setAlpha(255);
	}
	
	@Override
	protected void finalize() {
		frame = null;
		frameOfs = null;
		mx = null;
		pnt = null;
	}
	
	public final static Sprite createFromBitmap(Bitmap source, int frameCount) {
		return createFromBitmap(source, frameCount, 1);
	}
	
	public final static Sprite createFromBitmap(Bitmap source, int frameCount, int dirCount) {
		Sprite ret = new Sprite();
		try {
			int sofsX, sofsY, i, j, d, k, sW, sH;
			int x, y;
			boolean isEmpty;
			// Integer division drops leftover pixels, e.g. a 130-pixel-wide sheet with 4 frames
			// gives 32-pixel cells.
			ret.frameWidth = source.getWidth()/frameCount;
			ret.frameHeight = source.getHeight()/dirCount;
			ret.frameCount = frameCount;
			ret.dirCount = dirCount;
			ret.frame = new Bitmap[ret.frameCount*ret.dirCount];
			ret.frameOfs = new int[ret.frameCount*ret.dirCount*2];
			for (d = 0; d < ret.dirCount; d++) {
				for (k = 0; k < ret.frameCount; k++) {
					// заготовка
					ret.frame[ret.frameCount*d + k] = null;
					
					sofsX = k*ret.frameWidth;
					sofsY = d*ret.frameHeight;
					sW = ret.frameWidth;
					sH = ret.frameHeight;
					isEmpty = true;
					// поиск левой границы
					for (i = 0; i < ret.frameWidth; i++) {
						for (j = 0; j < ret.frameHeight; j++) {
							// getPixel returns ARGB, so >>>24 is the alpha, and any non-zero alpha
							// counts as visible.
							if ((source.getPixel(sofsX, sofsY + j)>>>24) > 0) {
								isEmpty = false;
								break;
							}
						}
						// Each fully transparent left column moves the crop start right and
						// narrows the crop. A cell with no visible pixel leaves this loop with
						// isEmpty still true.
						if (isEmpty) {
							sofsX++;
							sW--;
						} else {
							break;
						}
					}
					if (!isEmpty) {
						// поиск правой границы
						for (i = 0; i < ret.frameWidth; i++) {
							// The right edge is the last column of the current crop.
							x = sofsX + sW - 1;
							isEmpty = true;
							for (j = 0; j < ret.frameHeight; j++) {
								if ((source.getPixel(x, sofsY + j)>>>24) > 0) {
									isEmpty = false;
									break;
								}
							}
							if (isEmpty) {
								sW--;
							} else {
								break;
							}
						}
						
						// Top and bottom trimming scan only the sW columns that were kept.
						if (sW > 0) {
							// поиск верхней границы
							for (i = 0; i < ret.frameHeight; i++) {
								isEmpty = true;
								for (j = 0; j < sW; j++) {
									if ((source.getPixel(sofsX + j, sofsY) >>> 24) > 0) {
										isEmpty = false;
										break;
									}
								}
								if (isEmpty) {
									sofsY++;
									sH--;
								} else {
									break;
								}
							}
							// поиск нижней границы
							for (i = 0; i < ret.frameHeight; i++) {
								y = sofsY + sH -1;
								isEmpty = true;
								for (j = 0; j < sW; j++) {
									if ((source.getPixel(sofsX + j, y)>>>24) > 0) {
										isEmpty = false;
										break;
									}
								}
								if (isEmpty) {
									sH--;
								} else {
									break;
								}
							}
						}
						
						if ((sW > 0)&&(sH > 0))
							ret.frame[ret.frameCount*d + k] = Bitmap.createBitmap(source, sofsX, sofsY, sW, sH);
					}
					
					// Position of the crop inside its cell. For example, cell k=2 of 32-pixel
					// cells cropped from x=70 gives 70-64=6. For an empty cell, sofsX has moved a
					// whole cell width, so the offset equals frameWidth.
					ret.frameOfs[(ret.frameCount*d + k)*2] = sofsX - ret.frameWidth*k;
					ret.frameOfs[(ret.frameCount*d + k)*2 + 1] = sofsY - ret.frameHeight*d;
				}
			}
		} catch (Exception ex) {
			Log.it(ex, true);
			ret = null;
		}
		return ret;
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}
	
	public int getFrameHeight() {
		return frameHeight;
	}
	
	public int getCurrentFrame() {
		return currentFrame;
	}

	public int getFrameCount() {
		return frameCount;
	}
	
	/**
	 * Steps and wraps within the current direction, e.g. frame 3 of 4 moved forward becomes 0.
	 */
	public void nextFrame(boolean forward) {
		if (forward) {
			if ((++currentFrame) >= frameCount) {
				currentFrame -= frameCount;
			}
		} else {
			if ((--currentFrame) < 0) {
				currentFrame += frameCount;
			}
		}
		currentOfs = currentFrame + currentDir*frameCount;
	}

	public void setCurrentFrame(int currentFrame) {
		this.currentFrame = currentFrame % frameCount;
		currentOfs = this.currentFrame + currentDir*frameCount;
	}
	
	/**
	 * Sets the flat cell index directly without changing currentFrame or currentDir. The next
	 * frame or direction change recomputes the index from those two.
	 */
	public void setFrame(int frame) {
		currentOfs = frame;
	}

	public int getCurrentDir() {
		return currentDir;
	}

	public void nextDir(boolean forward) {
		if (forward) {
			if ((++currentDir) >= dirCount) {
				currentDir -= dirCount;
			}
		} else {
			if ((--currentDir) < 0) {
				currentDir += dirCount;
			}
		}
		currentOfs = currentFrame + currentDir*frameCount;
	}

	public void setCurrentDir(int currentDir) {
		this.currentDir = currentDir % dirCount;
		currentOfs = currentFrame + this.currentDir*frameCount;
	}

	public int getAlpha() {
		return pnt.getAlpha();
	}

	public void setAlpha(int alpha) {
		// Wraps rather than clamps, e.g. 300 becomes 44.
		pnt.setAlpha(alpha % 256);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle % 360.0f;
	}

	public float getScaleX() {
		return scaleX;
	}
	
	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScaleToSize(int width, int height) {
		// Scales relative to the untrimmed cell size, e.g. a 32-pixel cell drawn 64 wide gives
		// scaleX 2.
		this.scaleX = (float) width/frameWidth;
		this.scaleY = (float) height/frameHeight;
	}

	public void setPivot(int x, int y) {
		pivotX = x;
		pivotY = y;
	}
	
	public void setPivotCenter() {
		pivotX = frameWidth/2;
		pivotY = frameHeight/2;
	}
	
	public int getPivotX() {
		return pivotX;
	}

	public int getPivotY() {
		return pivotY;
	}

	public void setAntialias(boolean aa) {
		pnt.setAntiAlias(aa);
	}
	
	public void setFilterBitmap(boolean bmf) {
		pnt.setFilterBitmap(bmf);
	}
	
	public void paint(Canvas canvas, int x, int y) {
		if (frame[currentOfs] != null) {
			// Offsets are stored in pairs, so the pair for cell i starts at 2i.
			int currentOfs = this.currentOfs + this.currentOfs;
			mx.setTranslate(0, 0);
			// Rotation and scale turn around the pivot in trimmed-bitmap coordinates, that is, the
			// pivot minus the crop offset.
			if (angle != 0f)
				mx.postRotate(angle, pivotX - frameOfs[currentOfs], pivotY - frameOfs[currentOfs + 1]);
			if ((scaleX != 1f)||(scaleY != 1f))
				mx.postScale(scaleX, scaleY, pivotX - frameOfs[currentOfs], pivotY - frameOfs[currentOfs + 1]);
			// Moves the trimmed bitmap so that the pivot lands on x, y. With pivot 16,16, offset
			// 6,5 and x,y of 100,50, the bitmap's corner goes to 90,39.
			mx.postTranslate(x + frameOfs[currentOfs] - pivotX, y + frameOfs[currentOfs + 1] - pivotY);
			canvas.drawBitmap(frame[this.currentOfs], mx, pnt);
		}
	}
}
