/*
 * Simulates and draws spent shell casings and chips. Each casing starts at the hunter's position
 * and each batch of chips starts at a tile. Both fly a fixed number of ticks toward a random
 * nearby point while spinning, then come to rest. Processing advances every live object once per
 * tick. drawGarbage paints those inside the camera view, in one pass for objects still flying and
 * another for those at rest. Init must run before any append, because it allocates the two
 * 100-slot arrays; the outer matrix is shared by all objects and rebuilt in each draw.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class Garbage {

	GameLocation map;
	GameRes res;
	Main m = Main.inst;

	/**
	 * A casing that flies ten ticks, one per entry in frames, from the hunter toward a random
	 * point (sx, sy), growing and then shrinking while it spins, and then lies still.
	 */
	private class Shell {

		private Bitmap[] frame;

		int x, y;

		public Shell(Hunter h) {
			x = h.getX();
			y = h.getY();
			res = GameRes.getInstance();
			frameid = 0;
			stat = 0;
			// This assigns the outer Garbage.matrix, which every casing and chip shares; Draw
			// rebuilds it from scratch on each call.
			matrix = new Matrix();
			// The shell strip is one row of square frames, so its height is each frame's side; the
			// loop below cuts ten of them side by side.
			size = res.shell.getHeight();
			halfsize = size / 2;
			degree = Main.rnd(360);
			// The landing point is one and a half tiles up and left of the hunter, plus
			// Main.rnd(three tiles) on each axis.
			sx = (x - (GameConstant.TileSize + GameConstant.TileSize / 2)
					+ Main.rnd(GameConstant.TileSize * 3));
			sy = (y - (GameConstant.TileSize + GameConstant.TileSize / 2)
					+ Main.rnd(GameConstant.TileSize * 3));
			dx = sx - x;
			dy = sy - y;
			stepCount = frames.length;
			// The per-tick step is the integer part of the distance over ten, so the casing can
			// stop short: dx -37 gives 3 px a tick, 30 px in all.
			slw = Math.abs(dx / stepCount);
			slh = Math.abs(dy / stepCount);
			stepIndex = 0;
			nextw = 0;
			nexth = 0;
			paint = new Paint();
			paint.setAlpha(255);
			paint.setColor(0xFFFFFFFF);
			frame = new Bitmap[10];
			for (int i = 0; i < 10; i++) {
				frame[i] = Bitmap.createBitmap(res.shell, i * size, 0, size,
						size);
			}
		}

		int degree;
		float scalef = 1;
		int frameid;
		int stat;
		int size;
		int halfsize;
		int sx, sy;
		int dx, dy;
		int stepIndex = 0;
		int stepCount;
		int nexth = 0;
		int nextw = 0;
		int slw;// steplen width
		int slh;
		int stepLeft;
		int stepTop;
		int[] frames = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		Paint paint;
		PaintFlagsDrawFilter PFDF = new PaintFlagsDrawFilter(
				Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG);

		public void Processing() {
			if (stat == 0)
				Fly();
			// The tick that lands the casing draws it landed at once.
			if (stat == 0) {
				// Ten ticks of 36 degrees make one full turn, in step with the ten animation
				// frames.
				degree += 36;
				frameid++;
				if (frameid == frames.length)
					frameid = 0;
				// Fly has already raised stepIndex, so ticks 1 to 5 scale up to 2.0 and ticks 6 to
				// 10 come back to about 1.0; on the eleventh tick the casing lands and the else
				// branch pins the scale to exactly 1.
				if (stepIndex <= stepCount / 2)
					scalef += 0.2;
				else
					scalef -= 0.2;
			} else {
				frameid = 2;
				scalef = 1;
			}
		}

		public final void Fly() {
			if (stepIndex < stepCount) {
				nextw += slw;
				nexth += slh;
				// Because slw is an int, the accumulator empties every step and stepLeft equals
				// slw; when slw is 0, stepLeft stays at its default 0 and that axis never moves.
				if (nextw > 0) {
					stepLeft = nextw;
					nextw -= stepLeft;
				}
				if (nexth > 0) {
					stepTop = nexth;
					nexth -= stepTop;
				}
				if (sx < x)
					x -= stepLeft;
				else if (sx > x)
					x += stepLeft;

				if (sy < y)
					y -= stepTop;
				else if (sy > y)
					y += stepTop;
				stepIndex++;
			} else {
				// On landing it takes a fixed frame and a fresh random angle, so resting casings
				// lie at varied angles.
				stat = 1;
				frameid = 2;
				degree = Main.rnd(360);
			}
		}

		/**
		 * Rotation and scale pivot on the frame centre, and then the centre is placed at the world
		 * position minus the camera.
		 */
		public final void Draw(Canvas g) {
			int mx = x - map.camX;
			int my = y - map.camY;
			g.setDrawFilter(PFDF);
			matrix.setTranslate(0, 0);
			if (degree != 0)
				matrix.postRotate(degree, halfsize, halfsize);
			if (scalef != 1)
				matrix.postScale(scalef, scalef, halfsize, halfsize);
			matrix.postTranslate(mx - halfsize, my - halfsize);
			g.drawBitmap(frame[frames[frameid]], matrix, paint);
		}

	}

	/**
	 * A chip flies five ticks toward a random point near where it spawned, turning 12 degrees a
	 * tick, then rests at a random angle; its image is the clip frame picked by Main.rnd(4).
	 */
	private class Chip {

		private Bitmap frame;

		int x, y;

		public Chip(int cx, int cy) {
			x = cx;
			y = cy;
			res = GameRes.getInstance();
			stat = 0;
			matrix = new Matrix();
			// The pivot uses the height of clipframes[0] for whichever frame is picked.
			size = res.clipframes[0].getHeight();
			halfsize = size / 2;
			degree = Main.rnd(360);
			stepCount = 5;
			sx = (x - GameConstant.TileSize * 2 + Main.rnd(GameConstant.TileSize * 4));
			sy = (y - GameConstant.TileSize * 2 + Main.rnd(GameConstant.TileSize * 4));
			dx = sx - x;
			dy = sy - y;
			slw = Math.abs(dx / stepCount);
			slh = Math.abs(dy / stepCount);
			stepIndex = 0;
			nextw = 0;
			nexth = 0;
			frame = res.clipframes[Main.rnd(4)];
		}

		int degree;

		int stat;

		int size;
		int halfsize;
		int sx, sy;
		int dx, dy;
		int stepIndex = 0;
		int stepCount;
		int nexth = 0;
		int nextw = 0;
		int slw;// steplen width
		int slh;
		int stepLeft;
		int stepTop;

		public void Processing() {
			if (stat == 0) {
				Fly();
				degree += 12;
			}
		}

		public final void Fly() {
			if (stepIndex < stepCount) {
				nextw += slw;
				nexth += slh;
				if (nextw > 0) {
					stepLeft = nextw;
					nextw -= stepLeft;
				}
				if (nexth > 0) {
					stepTop = nexth;
					nexth -= stepTop;
				}
				if (sx < x)
					x -= stepLeft;
				else if (sx > x)
					x += stepLeft;

				if (sy < y)
					y -= stepTop;
				else if (sy > y)
					y += stepTop;
				stepIndex++;
			} else {
				stat = 1;
				degree = Main.rnd(360);
			}
		}

		public final void Draw(Canvas g) {
			int mx = x - map.camX;
			int my = y - map.camY;
			matrix.setTranslate(0, 0);
			if (degree != 0)
				matrix.postRotate(degree, halfsize, halfsize);
			matrix.postTranslate(mx - halfsize, my - halfsize);
			g.drawBitmap(frame, matrix, null);
		}
	}

	Chip[] chip;
	Shell[] shell;
	Matrix matrix;
	/**
	 * shellCount is the number of filled slots, up to shellSize; once the array is full, new
	 * casings overwrite old ones instead of growing it.
	 */
	int shellCount = 0;
	int shellSize = 0;
	int chipCount = 0;
	int chipNext = 0;
	int chipSize = 0;

	public Garbage(GameLocation map) {
		this.map = map;
		res = GameRes.getInstance();
	}

	public void Init() {
		shellCount = 0;
		chipCount = 0;
		chipNext = 0;
		shellSize = 100;
		chipSize = 100;
		shell = new Shell[shellSize];
		chip = new Chip[chipSize];
		System.gc();
	}

	/**
	 * Euclidean distance in pixels, truncated to int.
	 */
	public int getDistance(Hunter h, Shell s) {
		int dx = Math.abs(h.getX() - s.x);
		int dy = Math.abs(h.getY() - s.y);
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public void appendShell(Hunter h) {
		if (shellCount == shellSize) {
			// replace the shell farthest from the hunter
			int farthestIndex = 0;
			int d = getDistance(h, shell[0]);
			int d1 = 0;
			for (int i = 1; i < shellCount; i++) {
				d1 = getDistance(h, shell[i]);
				// Ties keep the lowest index, because only a strictly greater distance moves
				// farthestIndex.
				if (d1 > d) {
					d = d1;
					farthestIndex = i;
				}
			}
			shell[farthestIndex] = new Shell(h);
		} else
			shell[shellCount++] = new Shell(h);
	}

	public void appendChip(int cx, int cy) {
		// cx and cy are tile coordinates, so the chips start at the tile's top-left pixel.
		int x = cx * GameConstant.TileSize;
		int y = cy * GameConstant.TileSize;
		// Each call adds Main.rnd(5)+5 chips.
		int num = Main.rnd(5) + 5;
		for (int i = 0; i < num; i++)
		{
			chip[chipNext] = new Chip(x, y);
			// chipNext is the write cursor, which wraps to 0 to overwrite the oldest chips;
			// chipCount is the number of chips processed and drawn.
			chipNext = (chipNext + 1) % chipSize;
			if (chipCount < chipSize)
				chipCount++;
		}
	}

	public final void Processing() {
		int i;
		// Only the first shellCount and chipCount slots are visited, so empty slots are never
		// dereferenced.
		if (shellCount > 0)
			for (i = 0; i < shellCount; i++)
				shell[i].Processing();
		if (chipCount > 0)
			for (i = 0; i < chipCount; i++)
				chip[i].Processing();
	}

	public final void drawGarbage(Canvas g, boolean Flying) {
		int i;
		int mx, my;

		if (shellCount > 0)
			for (i = 0; i < shellCount; i++) {
				mx = shell[i].x;
				my = shell[i].y;
				// A point is visible if it lies right of camX and within the field width;
				// vertically it may sit up to one tile above camY.
				if ((mx > map.camX && mx <= map.camX
						+ GameConstant.GameFieldWidth)
						&& (my + GameConstant.TileSize > map.camY && my <= map.camY
								+ GameConstant.GameFieldHeight)) {
					// Flying selects the pass: true draws objects still in flight and false draws
					// landed ones, so the caller can layer the two.
					if (Flying) {
						if (shell[i].stat == 0)
							shell[i].Draw(g);
					} else {
						if (shell[i].stat == 1)
							shell[i].Draw(g);
					}
				}
			}
		if (chipCount > 0)
			for (i = 0; i < chipCount; i++) {
				mx = chip[i].x;
				my = chip[i].y;
				if ((mx > map.camX && mx <= map.camX
						+ GameConstant.GameFieldWidth)
						&& (my + GameConstant.TileSize > map.camY && my <= map.camY
								+ GameConstant.GameFieldHeight)) {
					if (Flying) {
						if (chip[i].stat == 0)
							chip[i].Draw(g);
					} else {
						if (chip[i].stat == 1)
							chip[i].Draw(g);
					}
				}
			}
	}

}
