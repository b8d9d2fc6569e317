/*
 * Saves and restores a running hunt as a flat run of ints in the app-private file hunt.sav.
 * saveState packs the difficulty, map, hunter, targets, ground items, rucksack entries and game
 * counters into the shared data buffer, and saveToFile writes it out. loadFromFile reads the
 * buffer back, and loadState walks it with the same dataCount cursor in exactly the same order. A
 * field added to one of the two methods must be added at the same place in the other, or every
 * later value shifts. loadLastDifficult reads only the difficulty, falling back to 1.
 */
package ru.telbemex.hunt;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class GameRepo {
	
	static int REPO_VERSION = 1;
	
	/**
	 * Taken from Main.inst when the repo is constructed, so Main.inst must already be set; all
	 * map, inventory, item and timer state is reached through it.
	 */
	Main m = Main.inst;
	String fileName = "hunt.sav";
	
	GamePlay gp;
	GameRes res;
	/**
	 * Shared buffer for both directions. Slot 0 is the total int count including itself, slot 1
	 * the difficulty, and the rest the state fields. A save must fit in its 100000 ints.
	 */
	int[] data;
	/**
	 * Cursor into data. Every access pre-increments it, so it points at the last slot read or
	 * written.
	 */
	int dataCount = 0;
	
	public GameRepo(GamePlay gp) {
		this.gp = gp;
		data = new int[100000];
		res = GameRes.getInstance();
	}
	
	/**
	 * Reads the header first, then size-1 more ints into data[1..size-1]. On any failure the error
	 * is printed and false returned; data then keeps whatever was read so far.
	 */
	public boolean loadFromFile() {
		try (FileInputStream fis = m.openFileInput(fileName)) {
			DataInputStream dis = new DataInputStream(fis);
			int size = dis.readInt();
			data[0] = size;
			for (int i = 1; i < size; i++) {
				data[i] = dis.readInt();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}
	
	public int loadLastDifficult()
	{
		// Kept if the file is missing or holds fewer than two ints.
		int result = 1;
		try (FileInputStream fis = m.openFileInput(fileName)) {
			DataInputStream dis = new DataInputStream(fis);
			// skip the record size, the difficulty follows it
			dis.readInt();
			result = dis.readInt();
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
		
	}
	public void saveToFile(){
		try (FileOutputStream fos = m.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(fos);
			// Writes exactly data[0] ints from slot 0. After saveState has filled slots 1..N,
			// data[0] is N+1, so N+1 ints go out. If saveState has not run, data[0] is 0 and the
			// file is left empty.
			for (int i = 0; i < data[0]; i++) {
				dos.writeInt(this.data[i]);
			}
			fos.flush();
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	public void loadState() {
		// A save that cannot be read whole leaves the fresh level of initGame, with a new game's
		// rucksack.
		if (!loadFromFile()) {
			m.inv.prepareNewGame();
			return;
		}
		// data[1] holds the difficulty, which is read separately
		dataCount = 1;
		// With the cursor starting at 1, the first pre-increment reads data[2], the map length.
		// With a length of 4, the cells are data[3..6] and the barrier length is data[7].
		int length = data[++dataCount];
		for (int i = 0; i < length; i++) {
			m.map.map[i] = data[++dataCount];
		}
		length = data[++dataCount];
		for (int i = 0; i < length; i++) {
			m.map.barrierMap[i] = data[++dataCount];
		}
		// Trees were saved as place/type pairs, so this length counts pairs and uses twice as many
		// ints.
		length = data[++dataCount];
		for (int i = 0; i < length; i++) {
			m.map.treePlaces[i] = data[++dataCount];
			m.map.treeType[i] = data[++dataCount];
		}
		// treeMap is not saved, so the standing trees are marked again from the loaded places.
		Arrays.fill(m.map.treeMap, 0);
		// Only the first treeCount places are marked, using the treeCount the map already holds
		// rather than the loaded length.
		for (int i = 0; i < m.map.treeCount; i++) m.map.treeMap[m.map.treePlaces[i]] = 1;
		m.map.tilesAtWidth = data[++dataCount];
		m.map.tilesAtHeight = data[++dataCount];
		m.map.Width = data[++dataCount];
		m.map.Height = data[++dataCount];
		m.map.phisWidth = data[++dataCount];
		m.map.phisHeight = data[++dataCount];
		gp.hunter.Angle = data[++dataCount];
		gp.hunter.X = data[++dataCount];
		gp.hunter.Y = data[++dataCount];
		gp.hunter.hunterState =data[++dataCount];
		gp.hunter.scores =data[++dataCount];
		gp.hunter.firstweapons =data[++dataCount];
		gp.hunter.continues =data[++dataCount];
		gp.hunter.stepl =data[++dataCount];
		// Each target takes nine ints in saveState's order, and the loaded count indexes target
		// objects that already exist.
		int Count = data[++dataCount];
		for (int i = 0; i < Count; i++)	{
			gp.targetManager.target[i].Angle = data[++dataCount];
			// Flags were stored as 1 or 0; any other value reads as false.
			gp.targetManager.target[i].isShow = data[++dataCount] == 1;
			gp.targetManager.target[i].isDead = data[++dataCount] == 1;
			gp.targetManager.target[i].isComplete = data[++dataCount] == 1;
			gp.targetManager.target[i].lives = data[++dataCount];
			gp.targetManager.target[i].scoresOfDead = data[++dataCount];
			gp.targetManager.target[i].X = data[++dataCount];
			gp.targetManager.target[i].Y = data[++dataCount];
			gp.targetManager.target[i].stepl = data[++dataCount];
			// A target loaded as dead is set as already found and hidden, and outside fury it is
			// taken off liveCount, as killMsg does.
			if (gp.targetManager.target[i].isDead) {
				gp.targetManager.target[i].DeadHideCount = 50;
				gp.targetManager.target[i].isFind = true;
				if (!gp.targetManager.Fury) gp.targetManager.liveCount--;
			}
		}
		// Ground items take five ints each and are rebuilt through loadItem.
		Count = data[++dataCount];
		for (int i = 0; i < Count; i++)	{
			int x = data[++dataCount];
			int y = data[++dataCount];
			int ItemType = data[++dataCount];
			int ItemValue = data[++dataCount];
			boolean itemState = data[++dataCount] == 1;
			m.items.loadItem(x, y, ItemType, ItemValue, itemState);
		}
		// Rucksack entries take eight ints each. Weapon entries are skipped here; the four flags
		// after the list decide whether the existing gun and weapon objects are appended, so they
		// end up after all other entries and their saved place and size are not applied.
		Count = data[++dataCount];
		for (int i = 0; i < Count; i++)	{
			int Left = data[++dataCount];
			int Top = data[++dataCount];
			int Width = data[++dataCount];
			int Height = data[++dataCount];
			int Place = data[++dataCount];
			int SkinID = data[++dataCount];
			int Type = data[++dataCount];
			int Value = data[++dataCount];
			if ((Type != Inventory.GUI_ITEM_TYPE_GUN) && (Type != Inventory.GUI_ITEM_TYPE_FIRSTWEAPON) && (Type != Inventory.GUI_ITEM_TYPE_SECONDWEAPON) && (Type != Inventory.GUI_ITEM_TYPE_THIRDWEAPON))
			m.inv.loadItem(Type, Value, Left, Top, Width, Height, Place, SkinID);
		}
		if (data[++dataCount] == 1) m.inv.giList.add(m.inv.gun);
		if (data[++dataCount] == 1) m.inv.giList.add(m.inv.firstWeapon);
		if (data[++dataCount] == 1) m.inv.giList.add(m.inv.secondWeapon);
		if (data[++dataCount] == 1) m.inv.giList.add(m.inv.thirdWeapon);
		m.game.dropBonus = data[++dataCount];
		m.game.shotsPerDrop = data[++dataCount];
		m.game.shotCount = data[++dataCount];
		m.game.findout = data[++dataCount] == 1;
		m.map.posf = data[++dataCount];
		m.map.poss = data[++dataCount];
		m.map.gA = data[++dataCount];
		m.map.gX = data[++dataCount];
		m.map.gY = data[++dataCount];
		m.tt.min = data[++dataCount];
		m.tt.sec = data[++dataCount];
		m.game.msgcnt = data[++dataCount];
		m.game.msgstate = data[++dataCount];
		m.continueCount = data[++dataCount];
		
	}
	
	public void saveState() {		
			
		// Slot 0 is left alone for now and filled at the end, once the total is known.
		dataCount = 0;
		// The difficulty goes first so that loadLastDifficult can read it as the second int
		// without parsing the rest of the save.
		data[++dataCount] = m.map.difficult;
		data[++dataCount] = m.map.map.length;
		for (int i = 0; i < m.map.map.length; i++) {
			data[++dataCount] = m.map.map[i];
		}
		data[++dataCount] = m.map.barrierMap.length;
		for (int i = 0; i < m.map.barrierMap.length; i++) {
			data[++dataCount] = m.map.barrierMap[i];
		}
		// Only the length of treePlaces is stored. treeType is read at the same indices, so it
		// must be at least as long.
		data[++dataCount] = m.map.treePlaces.length;
		for (int i = 0; i < m.map.treePlaces.length; i++) {
			data[++dataCount] = m.map.treePlaces[i];
			data[++dataCount] = m.map.treeType[i];
		}
		data[++dataCount] = m.map.tilesAtWidth;
		data[++dataCount] = m.map.tilesAtHeight;
		data[++dataCount] = m.map.Width;
		data[++dataCount] = m.map.Height;
		data[++dataCount] = m.map.phisWidth;
		data[++dataCount] = m.map.phisHeight;
		data[++dataCount] = gp.hunter.Angle;
		data[++dataCount] = gp.hunter.X;
		data[++dataCount] = gp.hunter.Y;
		data[++dataCount] = gp.hunter.hunterState;
		data[++dataCount] = gp.hunter.scores;
		data[++dataCount] = gp.hunter.firstweapons;
		data[++dataCount] = gp.hunter.continues;
		data[++dataCount] = gp.hunter.stepl;
		data[++dataCount] = gp.targetManager.targetCount;
		// targetCount, not the array length, sets how many targets are written.
		for (int i = 0; i < gp.targetManager.targetCount; i++)	{	
			data[++dataCount] = gp.targetManager.target[i].Angle;
			data[++dataCount] = gp.targetManager.target[i].isShow ? 1 : 0;
			data[++dataCount] = gp.targetManager.target[i].isDead ? 1 : 0;
			data[++dataCount] = gp.targetManager.target[i].isComplete ? 1 : 0;
			data[++dataCount] = gp.targetManager.target[i].lives;
			data[++dataCount] = gp.targetManager.target[i].scoresOfDead;
			data[++dataCount] = gp.targetManager.target[i].X;
			data[++dataCount] = gp.targetManager.target[i].Y;
			data[++dataCount] = gp.targetManager.target[i].stepl;
		}		
		int Count;
		// One assignment both stores the size and keeps it in Count for the loop.
		data[++dataCount] = Count = m.items.ItemList.size();
		for (int i = 0; i < Count; i++)	{
			data[++dataCount] = m.items.ItemList.get(i).x;
			data[++dataCount] = m.items.ItemList.get(i).y;
			data[++dataCount] = m.items.ItemList.get(i).ItemType;
			data[++dataCount] = m.items.ItemList.get(i).ItemValue;
			data[++dataCount] = m.items.ItemList.get(i).itemState ? 1 : 0;
		}
		// Every rucksack entry is written, weapons included, although loadState drops the weapon
		// entries.
		data[++dataCount] = Count = m.inv.giList.size();
		for (int i = 0; i < Count; i++) {
			data[++dataCount] = m.inv.giList.get(i).Left;
			data[++dataCount] = m.inv.giList.get(i).Top;
			data[++dataCount] = m.inv.giList.get(i).SizeW;
			data[++dataCount] = m.inv.giList.get(i).SizeH;
			data[++dataCount] = m.inv.giList.get(i).getPlace();
			data[++dataCount] = m.inv.giList.get(i).getSkinID();
			data[++dataCount] = m.inv.giList.get(i).getType();
			data[++dataCount] = m.inv.giList.get(i).getValue();
		}
		// Presence flags for the four weapon objects, checked with List.contains; loadState uses
		// them to add the objects back.
		data[++dataCount] = m.inv.giList.contains(m.inv.gun) ? 1 : 0;
		data[++dataCount] = m.inv.giList.contains(m.inv.firstWeapon) ? 1 : 0;
		data[++dataCount] = m.inv.giList.contains(m.inv.secondWeapon) ? 1 : 0;
		data[++dataCount] = m.inv.giList.contains(m.inv.thirdWeapon) ? 1 : 0;
		// dropBonus and shotsPerDrop are cast to int, so any fractional part is lost on reload.
		data[++dataCount] = (int) m.game.dropBonus;
		data[++dataCount] = (int) m.game.shotsPerDrop;
		data[++dataCount] = m.game.shotCount;
		data[++dataCount] = m.game.findout ? 1 : 0;
		data[++dataCount] = m.map.posf;
		data[++dataCount] = m.map.poss;
		data[++dataCount] = m.map.gA;
		data[++dataCount] = m.map.gX;
		data[++dataCount] = m.map.gY;
		data[++dataCount] = m.tt.min;
		data[++dataCount] = m.tt.sec;
		data[++dataCount] = m.game.msgcnt;
		data[++dataCount] = m.game.msgstate;
		// continueCount is the last field, and loadState must end by reading it at the same
		// position.
		data[++dataCount] = m.continueCount;

		// data[0] holds the total number of ints to write
		data[0] = ++dataCount;
		
		// Write failures are only printed, and saveState returns normally either way.
		saveToFile();
	}
}
