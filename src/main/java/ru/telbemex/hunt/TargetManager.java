/*
 * Builds and ticks the level's enemies. The constructor places the requested count of each type,
 * in type order, on free tiles found next to random tree positions and leaves them hidden. Update
 * runs every target's Processing in index order, and drawTargets paints those overlapping the
 * camera view. findTarget and checkCatch pick a living target within one tile of a touch or of the
 * hunter. killMsg lowers liveCount only outside fury mode, where targets respawn, so in fury mode
 * AllTargetsComplete holds only when there are no targets at all.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;

public class TargetManager
{

	Main main = Main.inst;
	int targetCount = 0, liveCount = 0, completeCount = 0;
	GameRes res;
	GameLocation map;
	Target[] target;
	Hunter hunter;
	boolean[] targetPlaces;
	boolean Fury;

	public TargetManager(Hunter hunter, GameLocation map,
			int Easy, int Norm, int Hard, int Super, int Small, int Pmonster, boolean isFury)
	{
		this.Fury = isFury;
		this.hunter = hunter;
		this.map = map;
		this.res = GameRes.getInstance();
		// Targets fill the array in blocks by type: Easy from index 0, then Norm, Hard, Super,
		// Small and Pmonster, matching Target types 0 to 5.
		targetCount = (Easy + Norm + Hard + Super + Small + Pmonster);

		liveCount = targetCount;
		completeCount = targetCount;
		target = new Target[targetCount];
		// Marks tiles already given a target, so no two targets start on the same tile.
		int FieldFinish = map.Width * map.Height;
		targetPlaces = new boolean[FieldFinish];
		for (int i = 0; i < FieldFinish; i++)
		{
			this.targetPlaces[i] = false;
		}

		int nPos;

		if (Easy > 0)
		{

			for (int i = 0; i < Easy; i++)
			{

				// Placement starts on the tile after a random tree tile and scans forward in row
				// order past barriers and taken tiles; on reaching the last tile it restarts from
				// another random tree. A tree at 57 with 58 blocked and 59 free gives 59. The loop
				// ends only when a free tile turns up.
				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				// The pixel position is the tile center: on a map 20 wide with 32-pixel tiles,
				// tile 59 is column 19, row 2, giving (624, 80).
				target[i] = new Target(hunter, map, res.easyframes,
						0, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				// Kept hidden until the target's find state spots the hunter and sets isShow.
				target[i].isShow = false;
			}

		}
		if (Norm > 0)
		{

			// Each later type takes the next block of indexes after the blocks before it.
			for (int i = Easy; i < (Easy + Norm); i++)
			{

				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				target[i] = new Target(hunter, map, res.normframes,
						1, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				target[i].isShow = false;
			}

		}
		if (Hard > 0)
		{

			for (int i = Easy + Norm; i < (Easy + Norm + Hard); i++)
			{

				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				target[i] = new Target(hunter, map, res.hardframes,
						2, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				target[i].isShow = false;
			}

		}
		if (Super > 0)
		{

			for (int i = Easy + Norm + Hard; i < (Easy + Norm + Hard + Super); i++)
			{

				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				target[i] = new Target(hunter, map, res.superframes,
						3, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				target[i].isShow = false;
			}

		}

		if (Small > 0)
		{

			for (int i = Easy + Norm + Hard + Super; i < (Easy + Norm + Hard
					+ Super + Small); i++)
			{

				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				target[i] = new Target(hunter, map, res.superframes,
						4, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				target[i].isShow = false;
			}

		}

		if (Pmonster > 0)
		{

			for (int i = Easy + Norm + Hard + Super + Small; i < (Easy + Norm + Hard
					+ Super + Small + Pmonster); i++)
			{

				nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
				while (map.barrierMap[nPos] != 0
						|| (targetPlaces[nPos] == true))
				{
					if (nPos < (FieldFinish - 1))
					{
						nPos++;
					}
					else
					{
						nPos = map.treePlaces[Main.rnd(map.treeCount)] + 1;
					}
				}

				targetPlaces[nPos] = true;
				target[i] = new Target(hunter, map, res.superframes,
						5, GameConstant.SpriteSideSize,
						GameConstant.SpriteSideSize,
						(nPos % map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize,
						(nPos / map.Width) * GameConstant.TileSize + GameConstant.HalfTileSize, Fury);
				target[i].isShow = false;
			}

		}
	}

	/**
	 * Touch coordinates are shifted by the camera into map pixels. A living target strictly inside
	 * one tile of that point on both axes matches, and a later index overrides an earlier one, so
	 * the highest match wins and -1 means none.
	 */
	public final int findTarget(int TouchX, int TouchY)
	{
		int findTarget = -1;
		for (int i = 0; i < targetCount; i++)
		{

			if (target[i].getX() > map.camX + TouchX - GameConstant.TileSize
					&& target[i].getY() > map.camY + TouchY
							- GameConstant.TileSize
					&& target[i].getX() < map.camX + TouchX
							+ GameConstant.TileSize
					&& target[i].getY() < map.camY + TouchY
							+ GameConstant.TileSize && !target[i].isDead)
			{
				findTarget = i;
			}

		}
		return findTarget;

	}

	public final Target getTarget(int Index)
	{
		return target[Index];
	}

	/*
	 * Процессинг позиции всех целей в отдельном потоке
	 */

	public final void TargetProcessor()
	{
		// Each call starts a new thread that makes one Update pass and ends; because Processing is
		// synchronized, two passes never tick the same target at once.
		Thread targUpdate = new Thread()
		{
			@Override
			public void run()
			{
				Update();
			};
		};
		targUpdate.start();
	}

	public final void Update()
	{
		for (int i = 0; i < targetCount; i++)
		{
			target[i].Processing();
		}

	}

	/*
	 * Поиск живой цели рядом с охотником
	 */
	public final int checkCatch()
	{
		int findTarget = -1;

		// Same square test as findTarget, but around the hunter's map position and with no camera
		// offset.
		int catchField = GameConstant.TileSize;

		for (int i = 0; i < targetCount; i++)
		{
			if (target[i].getX() > hunter.getX() - catchField
					&& target[i].getY() > hunter.getY() - catchField
					&& target[i].getX() < hunter.getX() + catchField
					&& target[i].getY() < hunter.getY() + catchField
					&& !target[i].isDead)
			{
				findTarget = i;
			}
		}
		return findTarget;

	}

	/**
	 * Отмечяет убийство цели для возможности дальнейших расчетов
	 */
	public final void killMsg()
	{
		// In fury mode killed targets come back, so kills are not counted and liveCount stays at
		// targetCount.
		if (!Fury)
		{
			liveCount--;
		}

	}

	public final int liveCount()
	{
		return this.liveCount;
	}
	public final int deadCount()
	{
		return (targetCount - liveCount);
	}

	public final boolean AllTargetsComplete()
	{
		return (liveCount == 0);
	}
	public final void drawTargets(Canvas canvas)

	{
		for (int i = 0; i < targetCount; i++)
		{

			// Draws a target only if its frame box, centered on X, Y, overlaps the view rectangle
			// that runs from camX, camY across GameFieldWidth by GameFieldHeight; drawSprite still
			// skips the sprite of a hidden target.
			if ((target[i].getX() + target[i].getFrameHalfWidth() > map.camX
					&& target[i].getX() - target[i].getFrameHalfWidth() <= map.camX
							+ GameConstant.GameFieldWidth
					&& target[i].getY() + target[i].getFrameHalfHeight() > map.camY && target[i].getY()
					- target[i].getFrameHalfHeight() <= map.camY
					+ GameConstant.GameFieldHeight))
			{
				target[i].drawSprite(canvas, map.camX, map.camY);
			}
		}

	}

}
