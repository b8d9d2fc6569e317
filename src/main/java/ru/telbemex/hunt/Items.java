/*
 * Keeps the level's pickup items, which are ammunition and energy, and handles placing them on the
 * map, the hunter picking them up, and drawing them. Items are added either by map cell index or
 * by pixel coordinates, and each Item snaps pixel coordinates to its tile; loadItem also restores
 * whether an item was already used. Each frame the caller runs checkTakeItem with the hunter,
 * which consumes an item standing on the hunter's cell, and then Draw, which paints only active
 * items inside the camera view. Both classes read the map, resources, inventory and audio through
 * Main.inst and GameRes, so these must exist before any item is created.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Iterator;
import java.util.LinkedList;

public class Items {
	public static final int ITEM_TYPE_FIRSTWEAPONS = 22;
	public static final int ITEM_TYPE_ENERGY = 50;
	
	public static final int ITEM_SCORE_FULLENERGY = 1;
	public static final int ITEM_SCORE_LITEENERGY = 3;
	public static final int ITEM_SCORE_WEAPONS = 1; //очков за подбор амуниции к оружию
	
	public static final int DEFAULT_VALUE_ENERGY = 10; //по умолчанию предметы жизни
	public static final int DEFAULT_VALUE_FIRSTWEAPONS = 5; //по умолчанию предметы запаса стрелкового оружия
	
	//количество уже подобранных предметов
	public final int takedCount(){
		int count = 0;
		for(Iterator<Item> it = ItemList.iterator(); it.hasNext();){
			// A false itemState marks an item already used, so the count grows as the hunter
			// collects things.
			if (!it.next().itemState) count++;
		}
		
		return count;
	}
	
	public void Init(){
		
		// Only the list is emptied; a new level must append its items again after this.
		ItemList.clear();
	}
	
	
	GameRes res = GameRes.getInstance();
	LinkedList<Item> ItemList = new LinkedList<Item>();
	/**
	 * Captured once at construction, so Items must be built after Main.inst is set.
	 */
	Main main = Main.inst;
	
	public void appendItem(int new_pos, int new_ItemType){
		
		// Any type other than the two known ones keeps the value 0.
		int new_ItemValue = 0; 
		switch(new_ItemType) {
			case ITEM_TYPE_FIRSTWEAPONS:
				new_ItemValue = DEFAULT_VALUE_FIRSTWEAPONS;
				break;
			case ITEM_TYPE_ENERGY:
				new_ItemValue = DEFAULT_VALUE_ENERGY;
				break;
		}
		ItemList.add(new Item(new_pos, new_ItemType, new_ItemValue, true));
	}
	
	/**
	 * Takes pixel coordinates; the Item constructor rounds them down to the tile that contains
	 * them.
	 */
	public void appendItemEx(int new_x, int new_y, int new_ItemType){
		
		int new_ItemValue = 0; 
		switch(new_ItemType) {
			case ITEM_TYPE_FIRSTWEAPONS:
				new_ItemValue = DEFAULT_VALUE_FIRSTWEAPONS;
				break;
			case ITEM_TYPE_ENERGY:
				new_ItemValue = DEFAULT_VALUE_ENERGY;
				break;
		}
		
		ItemList.add(new Item(new_x, new_y, new_ItemType, new_ItemValue, true));
	}
	
	public void appendItem(int new_pos, int new_ItemType, int new_ItemValue){
		ItemList.add(new Item(new_pos, new_ItemType, new_ItemValue, true));
	}
	
	public void appendItemEx(int new_x, int new_y, int new_ItemType, int new_ItemValue){
		ItemList.add(new Item(new_x, new_y, new_ItemType, new_ItemValue, true));
	}
	
	/**
	 * Unlike the append methods, this takes the state from the caller, so items saved as used stay
	 * hidden and ignored.
	 */
	public void loadItem(int new_x, int new_y, int new_ItemType, int new_ItemValue, boolean state){
		ItemList.add(new Item(new_x, new_y, new_ItemType, new_ItemValue, state));
	}
	/**
	 * Places n1 ammunition items and then n2 energy items, each on a random cell whose barrierMap
	 * entry is 0.
	 */
	public final void autoPlaceItems(int n1, int n2) {
		int item_count = n1+n2;
		int mapSize = main.map.Width*main.map.Height;
		boolean[] freePlace = new boolean[mapSize];
		int pos = 0;
		
		for (int i=0;i<mapSize;i++) freePlace[i] = true;
		
		if (item_count>0) {
			int i = 0;
			while (i<item_count) {
				pos = Main.rnd(mapSize);
				// From a blocked random cell it steps forward to the next free one, and from the
				// last cell it draws a new random cell instead of wrapping. For example, on a
				// 10x10 map with cell 57 blocked and 58 free, the item lands on 58.
				while (main.map.barrierMap[pos]!=0) {
					if (pos<mapSize-1) pos++; else pos = Main.rnd(mapSize);
				}
				
				// With n1=2 and n2=3, passes i=0 and i=1 place ammunition and passes i=2 to i=4
				// place energy.
				if (i<n1) //сначала оружие, затем хилки
					appendItem(pos, ITEM_TYPE_FIRSTWEAPONS);
				else
					appendItem(pos, ITEM_TYPE_ENERGY);
				
				freePlace[pos] = false;
				i++;
			}
		}
		freePlace = null;
	}
	
	
	public final void checkTakeItem(Hunter hntr){
		Iterator<Item> it = ItemList.iterator();
		while(it.hasNext())
		{
			it.next().checkTakeItem(hntr);
		}
	}
	
	public final void Draw(Canvas c, boolean frame) {
		for(Iterator<Item> it = ItemList.iterator(); it.hasNext();){
			it.next().Draw(c, frame);
		}
	}
	
	public class Item{
		//настраиваемые поля
		boolean itemState; //true - активирован на карте, false - уже использован, не рисуем и не обрабатываем
		int ItemType; //тип предмета
		int ItemValue; //значение итема
		
		//задаваемые автоматически
		int pos; //индекс клетки на карте
		int x,y;
		int hpos; //позиция хантера
		int tileSize = GameConstant.TileSize; //размер тайла, далее отсчёт идёт на них
		//для рисования вычисляемые данные
		int w, h; //размеры итема
		Bitmap skin, fskin; //отображение
		
		public Item(int new_x, int new_y, int new_ItemType, int new_ItemValue, boolean new_State) {
			// Converts pixels to a cell index and back to the tile's corner. With tileSize 32, map
			// width 20 and input (70,40): pos = 2 + 1*20 = 22, x = 2*32 = 64, y = 1*32 = 32.
			pos = new_x/tileSize + (new_y/tileSize)*main.map.Width;
			x = (pos%main.map.Width) * tileSize;
			y = (pos/main.map.Width) * tileSize;
			itemState = new_State;
			
			Init(new_ItemType, new_ItemValue);
			
		}
		public Item(int new_pos, int new_ItemType, int new_ItemValue, boolean new_State) {
			pos = new_pos;
			x = (pos%main.map.Width) * tileSize;
			y = (pos/main.map.Width) * tileSize;
			itemState = new_State;
			
			Init(new_ItemType, new_ItemValue);
		}
			
		final private void Init(int new_ItemType, int new_ItemValue) {
			ItemType = new_ItemType;
			ItemValue = new_ItemValue;
			
			switch(ItemType) {
				case ITEM_TYPE_FIRSTWEAPONS:
					skin = res.weapon;
					fskin = res.weaponFrame;
					break;
				case ITEM_TYPE_ENERGY:
					skin = res.med;
					fskin = res.medFrame;
					break;	
			}
			
			// The skin size is used by Draw to test whether the item overlaps the camera view.
			w = skin.getWidth();
			h = skin.getHeight();
		}
		
		public final void checkTakeItem(Hunter h){
			if (itemState) {
				// The hunter's pixel position goes to a cell index by the same formula as pos, so
				// a pickup happens only when both share a tile.
				hpos = (h.getX()/tileSize) + (h.getY()/tileSize)*main.map.Width;
				if (pos==hpos) {
					
					switch(ItemType) {
						case ITEM_TYPE_FIRSTWEAPONS: 
							h.firstweapons += ItemValue; 
							// Ammunition is always consumed and scored, whatever the inventory
							// call returns.
							main.inv.getItem(this);
							h.scores++;
							itemState = false;
							main.audio.playWeapon();
							break;
						case ITEM_TYPE_ENERGY: 
							// Energy that fits strictly below the maximum is added in full for 1
							// point; for example 3 + 10 with max 20 gives 13. If it would reach or
							// pass the maximum, the stock is filled to the maximum for 3 points,
							// so 15 becomes 20. When the stock is already full, the item is
							// consumed only if the inventory accepts it, with no points.
							if (h.continues+ItemValue<h.maxContinues) {
								h.continues += ItemValue;
								h.scores++;
								itemState = false;
								main.audio.playWeapon();
							} else {
								if (h.continues<h.maxContinues) {
									h.continues = h.maxContinues;
									h.scores += 3;
									itemState = false;
									main.audio.playWeapon();
									
								} else {
									//запас полон - пробуем положить в инвентарь
									if(main.inv.getItem(this)){
										itemState = false;	
										main.audio.playWeapon();
									}
								}
							}break;	
						default: 
							break;
					}
				}
				
				
			}
		}
		
		public final void Draw(Canvas c, boolean frame) {
			if(itemState)
			{
				// Bounding-box overlap test against the camera rectangle; the bitmap is placed in
				// screen coordinates by subtracting the camera offset, and frame picks the
				// alternate skin.
				if (x+w>main.map.camX && x<main.map.camX+GameConstant.GameFieldWidth && 
						y+h>main.map.camY && y<main.map.camY+GameConstant.GameFieldHeight) 
				{
					c.drawBitmap((frame)? fskin : skin, x - main.map.camX, y - main.map.camY,  null);
				}
			}
		
		}
	};

}
