package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.LinkedList;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class Inventory implements AppModule
  {
  public static final int LEFT_WEAPONS = 208;
  public static final int TOP_WEAPONS = 108;
  public static final int LEFT_HEAD = 70;
  public static final int TOP_HEAD = 25;
  public static final int LEFT_BODY = 70;
  public static final int TOP_BODY = 125;
  public static final int LEFT_GUN = 255;
  public static final int TOP_GUN = 8;
  public static final int TOP_RUCKSACK = 210;
  public static final int SELECTED_ITEM_FRAME_COLOR = 0xFFFFFF00;
  public static final int RUCKSACK_WIDTH = 6;
  public static final int RUCKSACK_HEIGHT = 6;
  // Уровни прозрачности для блоков инвентаря:
  // слоты на тело(тельняшка...)
  // слоты на голову(каски...)
  // слоты под оружие
  // слоты под рюкзак
  // слоты под пушки
  public static final int BLOCK_BODY_TRANSPARENCY = 128;
  public static final int BLOCK_HEAD_TRANSPARENCY = 128;
  public static final int BLOCK_WEAPONS_TRANSPARENCY = 200;
  public static final int BLOCK_RUCKSACK_TRANSPARENCY = 176;
  public static final int BLOCK_GUN_TRANSPARENCY = 200;

  // Отступ между слотами оружия. Значения положений и отступов
  // масштабируются на res.ratio
  public static final int OFFSET_WEAPONS = 10;

  public static final int DBLCLICK_TIME_INTERVAL = 250; // 1/4 секунды

  // Указатели "местоположения" предмета.
  public static final int ITEM_ON_HEAD = 296;
  public static final int ITEM_ON_BODY = 598;
  public static final int ITEM_ON_GUN = 1298;
  public static final int ITEM_ON_FIRSTWEAPON = 4132;
  public static final int ITEM_ON_SECONDWEAPON = 8264;
  public static final int ITEM_ON_THIRDWEAPON = 16534;
  public static final int ITEM_ON_RUCKSACK = 33170;

  public static final int GUI_ITEM_TYPE_GUN = 1;
  public static final int GUI_ITEM_TYPE_FIRSTWEAPON = 2;
  public static final int GUI_ITEM_TYPE_SECONDWEAPON = 3;
  public static final int GUI_ITEM_TYPE_THIRDWEAPON = 4;
  public static final int GUI_ITEM_TYPE_MEDPACK = 5;
  public static final int GUI_ITEM_TYPE_HAT = 6;
  public static final int GUI_ITEM_TYPE_SUIT = 7;
  public static final int GUI_ITEM_TYPE_QUESTOBJECT = 8;
  public static final int GUI_ITEM_TYPE_OTHEROBJECT = 9;

  public static final int ITEM_SKIN_GUN = 16;
  public static final int ITEM_SKIN_FIRSTWEAPON = 32;
  public static final int ITEM_SKIN_MEDPACK = 64;
  // Размеры блоков инвентаря
  private int blockSize;

  // Общие размеры инвентаря
  private int h_all;
  private int y_all;

  // размеры мусорки
  private int x_trash, y_trash, w_trash, h_trash;

  // Ссылки на основной класс игры и его ресурсы
  Main main;
  GameRes res;
  Bitmap invBack;

  public static Inventory inst = null;
  // Сохранения последнего клика мыши/тача, для
  // определения двойного клика
  public long lastClickTime = 0;

  public static Inventory getInstance()
    {
    // The constructor sets inst, so only the first call creates an object.
    if (inst == null)
      {
      return new Inventory();
      }
    else
      {
      return inst;
      }
    }

  // Конструктор делает ссылку на главный класс приложения
  // и несколько других шагов, на которые не мудрено взглянуть
  // сразу
  public Inventory()
    {
    main = Main.inst;
    res = GameRes.getInstance();

    // Подготовка инвентаря к отображения
    prepareInventory();

    giList = new LinkedList<GUIItem>();
    back = Bitmap.createBitmap(GameConstant.GameFieldWidth, GameConstant.GameFieldHeight, Bitmap.Config.ARGB_8888);
    framePaint = new Paint();
    framePaint.setColor(SELECTED_ITEM_FRAME_COLOR);
    framePaint.setStyle(Paint.Style.STROKE);
    
    rsmap = new boolean[RUCKSACK_WIDTH][RUCKSACK_HEIGHT];
    inst = this;
    }

  // Сначала загружаем из ресурсов нашу картинку с фоном
  // инвентаря. Затем на полученной подложке перед ними
  // изображаем плашечки, обозначающие точки, в которых
  // может одевать или "втыкать" предметы хантер
  private void prepareInventory()
    {
    blockSize = res.inv_block.getWidth();
    // A picture decoded at the size it is shown is immutable, so the blocks go onto a copy.
    invBack = res.inv_back.copy(Bitmap.Config.ARGB_8888, true);

    h_trash = res.inv_trash.getHeight();
    w_trash = res.inv_trash.getWidth();
    x_trash = (GameConstant.GameFieldWidth - w_trash) / 2;
    h_all = invBack.getHeight();
    // The inventory sits above the trash icon with a gap. With field height 480, h_all 300 and
    // h_trash 50: y_all = 480 - 360 = 120 and y_trash = 120 + 300 + 5 = 425.
    y_all = GameConstant.GameFieldHeight - (h_all + (int) (h_trash * 1.2));
    y_trash = y_all + h_all + (int) (h_trash * 0.1);

    // The blocks are drawn once into invBack.
    Canvas c = new Canvas(invBack);
    // Предварительные вычисления парметров для рисования
    // разных точек
    xhead = (int) (LEFT_HEAD * res.ratio);
    yhead = (int) (TOP_HEAD * res.ratio);

    xbody = (int) (LEFT_BODY * res.ratio);
    ybody = (int) (TOP_BODY * res.ratio);

    xgun = (int) (LEFT_GUN * res.ratio);
    ygun = (int) (TOP_GUN * res.ratio);

    ofswpn = (int) (OFFSET_WEAPONS * res.ratio);
    xwpn = (int) (LEFT_WEAPONS * res.ratio);
    ywpn = (int) (TOP_WEAPONS * res.ratio);

    // The rucksack grid starts one block to the left of the gun slot's column.
    xrs = xgun - blockSize;
    yrs = (int) (TOP_RUCKSACK * res.ratio);

    Paint pnt = new Paint();

    // рисуем на "голову"
    pnt.setAlpha(BLOCK_HEAD_TRANSPARENCY);
    for (int i = 0; i < 2; i++)
      {
      for (int j = 0; j < 2; j++)
        {
        c.drawBitmap(res.inv_block, xhead + blockSize * i, yhead + blockSize * j, pnt);
        }
      }
    // рисуем на "тело"
    pnt.setAlpha(BLOCK_BODY_TRANSPARENCY);
    for (int i = 0; i < 2; i++)
      {
      for (int j = 0; j < 3; j++)
        {
        c.drawBitmap(res.inv_block, xbody + blockSize * i, ybody + blockSize * j, pnt);
        }
      }

    // рисуем на "пушки"
    pnt.setAlpha(BLOCK_GUN_TRANSPARENCY);
    for (int i = 0; i < 4; i++)
      {
      for (int j = 0; j < 2; j++)
        {
        c.drawBitmap(res.inv_block, xgun + blockSize * i, ygun + blockSize * j, pnt);
        }
      }

    // рисуем на "оружие"
    pnt.setAlpha(BLOCK_WEAPONS_TRANSPARENCY);
    for (int o = 0; o < 3; o++)
      {
      for (int i = 0; i < 2; i++)
        {
        for (int j = 0; j < 2; j++)
          {

          // Weapon slot o begins at xwpn + o*(2*blockSize + ofswpn). The second and third cases of
          // calculateScreenCoords use the same offsets.
          c.drawBitmap(res.inv_block, xwpn + blockSize * i + blockSize * o * 2 + ofswpn * o, ywpn + blockSize * j, pnt);
          }
        }
      }

    // рисуем на "рюкзак"
    pnt.setAlpha(BLOCK_RUCKSACK_TRANSPARENCY);
    for (int i = 0; i < RUCKSACK_WIDTH; i++)
      {
      for (int j = 0; j < RUCKSACK_HEIGHT; j++)
        {
        c.drawBitmap(res.inv_block, xrs + blockSize * i, yrs + blockSize * j, pnt);
        }
      }

    // These GUIItems need the positions computed above, because the constructor calls
    // calculateScreenCoords. They are built once and reused across games.
    firstWeapon = new GUIItem(GUI_ITEM_TYPE_FIRSTWEAPON, 0, 0, 0, 2, 2, ITEM_ON_FIRSTWEAPON, ITEM_SKIN_FIRSTWEAPON);
    secondWeapon = new GUIItem(GUI_ITEM_TYPE_SECONDWEAPON, 0, 0, 0, 2, 2, ITEM_ON_FIRSTWEAPON, ITEM_SKIN_FIRSTWEAPON);
    thirdWeapon = new GUIItem(GUI_ITEM_TYPE_THIRDWEAPON, 0, 0, 0, 2, 2, ITEM_ON_FIRSTWEAPON, ITEM_SKIN_FIRSTWEAPON);

    gun = new GUIItem(GUI_ITEM_TYPE_GUN, 0, 0, 0, 4, 2, ITEM_ON_GUN, ITEM_SKIN_GUN);
    }

  // Удаление превдо-фона
  @Override
  public void finalize()
    {
    invBack = null;
    back = null;
    }
  // Фон инвентаря
  Bitmap back;
  // список всех игровых вещей на ГУИ
  LinkedList<GUIItem> giList;
  // поле заполненности рюкзака
  boolean rsmap[][];

  private int xhead;

  private int yhead;

  private int xbody;

  private int ybody;

  private int xgun;

  private int ygun;

  private int ofswpn;

  private int xwpn;

  private int ywpn;

  private int xrs;

  private int yrs;

  // при новой игре очищаем инвентарь и выдаем
  // начальный набор вещей
  public final void prepareNewGame()
    {
    giList.clear();
    // rsmap stores true for a free cell, so filling the whole 6x6 grid with true empties the
    // rucksack before the starting items are added.
    makeFilled(0, 0, RUCKSACK_WIDTH, RUCKSACK_HEIGHT, true);
    // ручной гамп с пистолетом
    giList.add(gun);
    giList.add(firstWeapon);
    }

  // При загружке профиля необходимо отчистить инвентарь
  // и построить новый из списка экипированных вещей
  public final void prepareLoadGame()
    {
    giList.clear();
    makeFilled(0, 0, RUCKSACK_WIDTH, RUCKSACK_HEIGHT, true);
    }

  // рисует все элементы ГУИ 
  public final void drawItems(Canvas c)
    {
    Iterator<GUIItem> i = giList.iterator();
    while (i.hasNext())
      {
      GUIItem item = i.next();
      item.Draw(c);
      // текущий элемент помечается желтой окантовкой
      if (item == current)
        {
        item.showFrame(c);
        }
      }
    }
  // Текущая выбранная вещь
  GUIItem current = null;
  GUIItem firstWeapon = null;
  GUIItem secondWeapon = null;
  GUIItem thirdWeapon = null;
  GUIItem gun = null;
  Paint framePaint;

  // Вызов инвентаря.  
  public final void Show()
    {
    Canvas c = new Canvas(back);
    // The current game frame is rendered into back once and covered with menudirt. The game then
    // stays frozen behind the inventory while it is shown.
    main.game.onPaint(Main.screen, c);
    c.drawBitmap(res.menudirt, 0, 0, null);
    Main.screen.getThread().setCurrentModule(this);
    }

  // Выход к игре
  public final void Hide()
    {
    Main.screen.getThread().setCurrentModule(main.game);
    }

  // поиск свободного места в рюкзачке
  public final Rect getFreePlace(int Width, int Height)
    {
    Rect result = new Rect(0, 0, 0, 0);
    // The grid is scanned row by row and the first top-left cell that fits is returned. For a 2x2
    // item in a 6x6 grid, i and j run from 0 to 4. It returns null when nothing fits.
    for (int j = 0; j <= RUCKSACK_HEIGHT - Height; j++)
      {
      for (int i = 0; i <= RUCKSACK_WIDTH - Width; i++)
        {
        if (checkFreePlace(i, j, Width, Height))
          {
          // Rect.set takes left, top, right, bottom, so right and bottom here hold the width and
          // height. Callers only read left and top.
          result.set(i, j, Width, Height);
          return result;
          }
        }
      }
    return null;
    }

  // "заливка" или же очищение убаками места под какойнибудь объект в
  // рюкзаке
  public void makeFilled(int Left, int Top, int Width, int Height, boolean FreePlace)
    {
    // Cells are indexed rsmap[column][row]. The whole area must lie inside the 6x6 grid, or an
    // ArrayIndexOutOfBoundsException is thrown.
    for (int i = Left; i < Left + Width; i++)
      {
      for (int j = Top; j < Top + Height; j++)
        {
        rsmap[i][j] = FreePlace;
        }
      }
    }

  // проверяет свободно ли место в рюкзачке под предмент указанного размера
  public boolean checkFreePlace(int Left, int Top, int Width, int Height)
    {
    boolean free = true;
    for (int i = Left; i < Left + Width; i++)
      {
      for (int j = Top; j < Top + Height; j++)
        {
        if (rsmap[i][j] == false)
          {
          free = false;
          }
        }
      }
    return free;
    }

  // поднимание вещи
  public final boolean getItem(Items.Item item)
    {
    boolean result = false;
    switch (item.ItemType)
      {
      // оружие, помещается в рюкзаке - ставится в первый слот под оружие
      case Items.ITEM_TYPE_FIRSTWEAPONS:
        // Every weapon pickup reuses the single firstWeapon object. The contains check keeps it
        // from being listed twice.
        firstWeapon.setPlace(ITEM_ON_FIRSTWEAPON);
        if (!giList.contains(firstWeapon))
          {
          giList.add(firstWeapon);
          }
        result = true;
        break;
      // медпакет может быть как в рюкзаке, так и экипирован
      case Items.ITEM_TYPE_ENERGY:
        // A medpack needs a free 2x2 area. Without one, false is returned and nothing is added.
        Rect r = getFreePlace(2, 2);
        if (r != null)
          {
          giList.add(new GUIItem(GUI_ITEM_TYPE_MEDPACK, item.ItemValue, r.left, r.top, 2, 2, ITEM_ON_RUCKSACK, ITEM_SKIN_MEDPACK));
          makeFilled(r.left, r.top, 2, 2, false);
          result = true;
          }
        break;
      }
    return result;
    }

  // Метод только для загрузки игрового профиля
  public final void loadItem(int type, int value, int Left, int Top, int SizeW, int SizeH, int place, int skinID)
    {
    // Only an item in the rucksack takes its cells at Left/Top.
    giList.add(new GUIItem(type, value, Left, Top, SizeW, SizeH, place, skinID));
    if (place == ITEM_ON_RUCKSACK)
      makeFilled(Left, Top, SizeW, SizeH, false);
    }

  // выброс вещи на пол
  public final void throwOutItem(GUIItem item)
    {
    // These are offsets, in the map's row-major tile array, to the eight tiles around the hunter.
    // They start at the upper left and go clockwise.
    int[] ofs = new int[]
      {
              -main.map.Width - 1, -main.map.Width, -main.map.Width + 1,//top
              1,//right
              +main.map.Width + 1,+main.map.Width,+main.map.Width - 1,//down
              -1//left
      };
    int opos = Main.rnd(ofs.length);

    // This is the hunter's tile index. With TileSize 32, X=100, Y=70 and map width 50, it is 3 +
    // 2*50 = 103.
    int hpos = (main.game.hunter.X / GameConstant.TileSize) + (main.game.hunter.Y / GameConstant.TileSize) * main.map.Width;
    // The search starts at a random neighbour and walks round the ring until it finds a tile whose
    // barrierMap value is 0. The loop ends only when such a tile exists.
    while (main.map.barrierMap[ofs[opos] + hpos] != 0)
      {
      opos++;
      if (opos == ofs.length)
        {
        opos = 0;
        }
      }
    int pos = ofs[opos] + hpos;

    switch (item.getType())
      {
      case GUI_ITEM_TYPE_FIRSTWEAPON:
        // Вещь оружие
        main.items.appendItem(pos, Items.ITEM_TYPE_FIRSTWEAPONS, main.game.hunter.firstweapons);
        // The dropped weapon carries the hunter's whole firstweapons count. The count is then
        // zeroed and the shared firstWeapon object is taken off the screen.
        main.game.hunter.firstweapons = 0;
        giList.remove(item);
        item.setValue(0);
        break;
      case GUI_ITEM_TYPE_GUN:
        item.setPlace(ITEM_ON_GUN);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_HAT:
        break;
      case GUI_ITEM_TYPE_MEDPACK:
        // Вещь медпак
        main.items.appendItem(pos, Items.ITEM_TYPE_ENERGY, item.Value);
        giList.remove(item);
        break;
      case GUI_ITEM_TYPE_OTHEROBJECT:
        break;
      case GUI_ITEM_TYPE_QUESTOBJECT:
        // Квестовая вещь
        break;
      case GUI_ITEM_TYPE_SECONDWEAPON:
        break;
      case GUI_ITEM_TYPE_SUIT:
        break;
      case GUI_ITEM_TYPE_THIRDWEAPON:
        break;
      }
    // Only rucksack items hold grid cells. Equipped items such as the gun are not marked in rsmap.
    if (item.getPlace() == ITEM_ON_RUCKSACK)
      {
      makeFilled(item.Left, item.Top, item.SizeW, item.SizeH, true);
      }
    main.gface.setValues(main.game.hunter.continues,
            main.game.hunter.firstweapons,
            main.game.targetManager.liveCount,
            main.game.hunter.scores
            );
    }

  // перемещает вещь внутри рюкзака, если на новом месте
  // хватает свободных клеток; всегда возвращает false
  public final boolean Replace(int x, int y, GUIItem item)
    {
    // The touch point is taken as the item's centre. With blockSize 40, a 2-wide item touched at
    // x=300 gets X=260, and with xrs 200 that gives Left=(260-200)/40=1.
    int X = x - item.SizeW * blockSize / 2;
    int Y = y - item.SizeH * blockSize / 2;
    // The rucksack is drawn on invBack, and invBack is placed at y_all, so y_all is added to yrs
    // to get screen rows. The bounds are strict, so an item whose top-left corner lands exactly on
    // the grid's left or top edge is not moved.
    if (X > xrs && X < xrs + blockSize * RUCKSACK_WIDTH && Y > (y_all + yrs) && Y < (y_all + yrs) + blockSize * RUCKSACK_HEIGHT)
      {
      int Left = (X - xrs) / blockSize;
      int Top = (Y - y_all - yrs) / blockSize;
      int Width = item.SizeW;
      int Height = item.SizeH;

      // This rejects a position where the item would stick out of the 6x6 grid. makeFilled and
      // checkFreePlace do no bounds checks of their own.
      if (Left > RUCKSACK_WIDTH - Width || Top > RUCKSACK_HEIGHT - Height)
        {
        return false;
        }
      // The item's old cells are freed first so the check below can accept a new spot that
      // overlaps the item's current spot. The last makeFilled call marks the cells at item.Left/Top
      // as occupied again; these are the new cells if setPos ran, otherwise the old ones.
      makeFilled(item.Left, item.Top, Width, Height, true);
      if (checkFreePlace(Left, Top, Width, Height))
        {
        //вроде места хватает
        item.setPos(Left, Top);
        }

      makeFilled(item.Left, item.Top, Width, Height, false);
      }
    return false;
    }

  public void moveItemTo(int x, int y, GUIItem item)
    {
    switch (item.getType())
      {
      case GUI_ITEM_TYPE_GUN:
        item.setPlace(ITEM_ON_GUN);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_FIRSTWEAPON:
        item.setPlace(ITEM_ON_FIRSTWEAPON);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_SECONDWEAPON:
        item.setPlace(ITEM_ON_SECONDWEAPON);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_THIRDWEAPON:
        item.setPlace(ITEM_ON_THIRDWEAPON);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_HAT:
        break;
      case GUI_ITEM_TYPE_SUIT:
        break;
      case GUI_ITEM_TYPE_QUESTOBJECT:
        break;
      case GUI_ITEM_TYPE_MEDPACK:
        // calculateScreenCoords runs whether or not Replace moved the item, so the dragged medpack
        // always snaps back onto its grid cells.
        Replace(x, y, item);
        item.calculateScreenCoords();
        break;
      case GUI_ITEM_TYPE_OTHEROBJECT:
        break;
      }
    }

  public final boolean dblclick()
    {
    // Each call records the time, so the first tap of a pair returns false. Any tap within 250 ms
    // of the previous one returns true.
    boolean result = (System.currentTimeMillis() - lastClickTime) < DBLCLICK_TIME_INTERVAL;
    lastClickTime = System.currentTimeMillis();
    return result;
    }

  public final void onApply(GUIItem item)
    {
    switch (item.getType())
      {
      case GUI_ITEM_TYPE_GUN:
        break;
      case GUI_ITEM_TYPE_FIRSTWEAPON:
        break;
      case GUI_ITEM_TYPE_SECONDWEAPON:
        break;
      case GUI_ITEM_TYPE_THIRDWEAPON:
        break;
      case GUI_ITEM_TYPE_HAT:
        break;
      case GUI_ITEM_TYPE_SUIT:
        break;
      case GUI_ITEM_TYPE_QUESTOBJECT:
        break;
      case GUI_ITEM_TYPE_MEDPACK:
        // Проверка, зайдет ли вся аптечка в сумму
        if (main.game.hunter.continues + item.Value < main.game.hunter.maxContinues)
          {
          // With max 5 and value 2: continues 2 gives 4 and +1 score. Continues 3 gives 5 (equal,
          // not less) and falls through to the else branch, capping at 5 with +3 score.
          main.game.hunter.continues += item.Value;
          main.game.hunter.scores += 1;
          }
        else
          {
          if (main.game.hunter.continues < main.game.hunter.maxContinues)
            {
            main.game.hunter.continues = main.game.hunter.maxContinues;
            main.game.hunter.scores += 3;
            }
          }
        // The medpack is used up and its cells freed even when continues was already at the
        // maximum.
        makeFilled(item.Left, item.Top, item.SizeW, item.SizeH, true);
        giList.remove(item);
        current = null;
        break;
      case GUI_ITEM_TYPE_OTHEROBJECT:
        break;
      }
    main.gface.setValues(main.game.hunter.continues,
            main.game.hunter.firstweapons,
            main.game.targetManager.liveCount,
            main.game.hunter.scores
            );
    }

  public class GUIItem
    {
    // тип вещи
    private int Type;
    // Значение...
    private int Value;
    // Местоположение
    private int Place;
    // координаты на экране
    private int x, y;
    // Номер скина вещи
    private int skinID;
    // Размеры в блоках
    public int SizeW, SizeH;
    // Положение верхнего и левого краев в "логических" блоках
    // (при умножении на размер блока мы получаем координату на экране)            
    public int Left;
    public int Top;
    // Растровое изображение
    Bitmap skin;

    public GUIItem(int type, int value, int Left, int Top, int SizeW, int SizeH, int place, int skinID)
      {
      setType(type);
      setValue(value);
      setPlace(place);
      setSkinID(skinID);
      this.SizeW = SizeW;
      this.SizeH = SizeH;
      this.Left = Left;
      this.Top = Top;
      calculateScreenCoords();
      }

    public void setType(int type)
      {
      this.Type = type;
      }

    public int getType()
      {
      return this.Type;
      }

    public void setValue(int value)
      {
      this.Value = value;
      }

    public int getValue()
      {
      return this.Value;
      }

    public void setPos(int left, int top)
      {
      this.Left = left;
      this.Top = top;
      }

    public void moveTo(int X, int Y)
      {
      this.x = X;
      this.y = Y;
      }
    
    public void setPlace(int place)
      {
      Place = place;
      calculateScreenCoords();
      }

    public int getPlace()
      {
      return this.Place;
      }

    public void setSkinID(int ID)
      {
      skinID = ID;
      loadSkin();
      }

    public int getSkinID()
      {
      return skinID;
      }

    public final void loadSkin()
      {
      // Загрузка скина по умному. С помощью кейса
      switch (skinID)
        {
        case Inventory.ITEM_SKIN_FIRSTWEAPON:
          skin = res.inv_ammo;
          break;
        case Inventory.ITEM_SKIN_GUN:
          skin = res.inv_gun;
          break;
        case Inventory.ITEM_SKIN_MEDPACK:
          skin = res.inv_health;
          break;
        }
      }

    // при помощи перечисления хранится место экипировки
    public void calculateScreenCoords()
      {
      // Screen rows add y_all because invBack is drawn at that offset. Any other Place leaves x
      // and y unchanged.
      switch (Place)
        {
        case ITEM_ON_BODY:
          //скин на торсе
          x = Inventory.this.xbody;
          y = Inventory.this.ybody + Inventory.this.y_all;
          break;

        case ITEM_ON_FIRSTWEAPON:
          //скин на первом элементе оружия
          x = Inventory.this.xwpn;
          y = Inventory.this.ywpn + Inventory.this.y_all;
          break;

        case ITEM_ON_SECONDWEAPON:
          //скин на втором элементе оружия
          x = Inventory.this.xwpn + ofswpn + blockSize * 2;
          y = Inventory.this.ywpn + Inventory.this.y_all;
          break;

        case ITEM_ON_THIRDWEAPON:
          //скин на третьем элементе оружия
          x = Inventory.this.xwpn + ofswpn * 2 + blockSize * 4;
          y = Inventory.this.ywpn + Inventory.this.y_all;
          break;

        case ITEM_ON_GUN:
          //скин на пушке
          x = Inventory.this.xgun;
          y = Inventory.this.ygun + Inventory.this.y_all;
          break;

        case ITEM_ON_HEAD:
          //скин на голове
          x = Inventory.this.xhead;
          y = Inventory.this.yhead + Inventory.this.y_all;
          break;

        case ITEM_ON_RUCKSACK:
          x = Inventory.this.xrs + Left * blockSize;
          y = Inventory.this.yrs + Inventory.this.y_all + Top * blockSize;
          break;
        }
      }

    public void Draw(Canvas c)
      {
      c.drawBitmap(skin, x, y, null);
      }

    public void showFrame(Canvas c)
      {
      // The frame lies one pixel outside the skin on every side.
      c.drawRect(x - 1, y - 1, x + 1 + skin.getWidth(), y + 1 + skin.getHeight(), framePaint);
      }

    }

  @Override
  public boolean onTouchEvent(MotionEvent event)
    {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      {

      // Taps inside the inventory's vertical band or on the trash icon are handled here. Any other
      // tap closes the inventory.
      if ((event.getY() > y_all && event.getY() < y_all + h_all) || (event.getX() > x_trash && event.getY() > y_trash && event.getX() < x_trash + w_trash && event.getY() < y_trash + h_trash))
        {
        Iterator<GUIItem> i = giList.iterator();
        while (i.hasNext())
          {
          GUIItem g = i.next();
          // The hit test uses the item's size in blocks, not its skin size. The loop does not stop
          // on a plain selection, so the last matching item in giList becomes current.
          if (event.getX() > g.x && event.getY() > g.y && event.getX() < g.x + g.SizeW * blockSize && event.getY() < g.y + g.SizeH * blockSize)
            {
            // The first tap selects the item. A second tap within 250 ms uses it through onApply.
            if (!dblclick())
              {
              current = g;
              }
            else
              {
              onApply(g);
              // onApply может убрать вещь из списка, итерацию дальше не продолжаем
              break;
              }
            }
          }
        }
      else
        {
        Hide();
        }
      }
    if ((event.getAction() == MotionEvent.ACTION_UP) && (current != null))
      {
      // Releasing over the trash icon drops the item. Releasing anywhere else places it by type.
      if ((event.getX() > x_trash && event.getY() > y_trash && event.getX() < x_trash + w_trash && event.getY() < y_trash + h_trash))
        {
        throwOutItem(current);
        }
      else
        {
        moveItemTo(Math.round(event.getX()), Math.round(event.getY()), current);
        }
      current = null;
      }
    if ((event.getAction() == MotionEvent.ACTION_MOVE) && (current != null))
      {
      // While dragging, the skin is centred under the finger. The grid position changes only on
      // release.
      current.moveTo(Math.round(event.getX() - current.SizeW * blockSize / 2), Math.round(event.getY() - current.SizeH * blockSize / 2));
      }
    return true;
    }

  @Override
  public void onDisplaySizeChanged(int newWidth, int newHeight)
    {
    }

  @Override
  public boolean onKeyDown(Screen scr, int keyCode, KeyEvent msg)
    {
    boolean result = false;
    switch (keyCode)
      {
      default:
        break;
      case KeyEvent.KEYCODE_BACK:
        Hide();
        result = true;
        break;
      }
    return result;
    }

  @Override
  public void onAccelerometer(float accelX, float accelY, float accelZ)
    {
    }

  @Override
  public void onWindowFocusChanged(Screen scr, boolean hasWindowFocus)
    {
    }

  @Override
  public boolean onKeyUp(Screen scr, int keyCode, KeyEvent msg)
    {
    return false;
    }

  @Override
  public void onProcess(Screen scr)
    {
    }

  @Override
  public void onPaint(Screen scr, Canvas c)
    {
    // Drawing order: frozen game frame, inventory panel, trash, items, then the game interface on
    // top.
    c.drawBitmap(back, 0.0f, 0.0f, null);
    c.drawBitmap(invBack, 0, y_all, null);
    c.drawBitmap(res.inv_trash, x_trash, y_trash, null);
    drawItems(c);
    main.gface.drawInterface(c);
    }

  @Override
  public void onPause(Screen scr, boolean paused)
    {
    }
  }
