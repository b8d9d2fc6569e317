/*
 * Builds a random tile world, draws it and scrolls a camera over it. Init must run first: it sizes
 * the grid from the difficulty, lays ground, border and obstacle tiles, scatters trees and can
 * place a gate whose two middle edge tiles become exits. barrierMap is the walkability grid
 * written by Init and read by getStartPosition. Each frame, drawBack paints ground and gate and
 * drawFront paints trees, both offset by camX/camY, which the move methods and
 * positioningForSprite keep inside the world.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;
import android.graphics.Rect;

public class GameLocation {

    GameRes res;
    Rect rectDrawable;
    Rect rectCanvas;
	
    /**
     * Map size in tiles; phisWidth and phisHeight hold the same size in pixels.
     */
    int Width, Height;
    int phisWidth, phisHeight;
    /**
     * Tile indices are row * Width + column; barrierMap holds -1 for blocked tiles and 0 for
     * walkable ones.
     */
    int[] map;
    int[] barrierMap;
    /**
     * treeMap is 0 without a tree, 1 for a still tree and above 1 while a tree shakes (see
     * drawFront).
     */
    int[] treeMap;
    int[] treePlaces;
    int[] treeType;
    int treeCount;
    /**
     * Candidate tree tiles; treeUsedPlaces is indexed by the same slot number, not by tile index.
     */
    int[] treeValidPlaces;
    int treeValidPlacesCount;
    boolean[] treeUsedPlaces;
    
    int tilesAtHeight;
    int tilesAtWidth;
    
    int Step;
    
    int camX, camY;
    
    int difficult;
    
    Main m;
    
    /**
     * Gate top-left in pixels after Init, its side gS (four tiles) and its rotation gA in degrees.
     */
    int gX, gY;
    int gS;
    int gA;
    
    boolean includeGate = false;
    
    /**
     * The two edge tiles that checkExit treats as the exit.
     */
    int posf, poss;
	
	/* Constructor */
	public GameLocation(){
		m = Main.inst;
	    Step = 2;
	    camX = 0; camY = 0;	     
	    res = GameRes.getInstance();
	}
	
	public void Init(int difficult_, boolean include_gate_){
		difficult = difficult_;
		includeGate = include_gate_;
		
		// Difficulty 1 gives a 20 x 19 tile map; each further level adds two columns and one row.
		Width = difficult * 2 + 18; Height = difficult + 18;
		phisWidth = Width*GameConstant.TileSize; 
		phisHeight = Height*GameConstant.TileSize;
		
        map = new int[Width*Height];
        
        treePlaces = new int[Width*Height];
        treeType = new int[Width*Height];
        treeValidPlaces = new int[Width*Height];
        treeUsedPlaces = new boolean[Width*Height];
        treeMap = new int[Width*Height];
        
        barrierMap = new int[Width*Height];
                
        treeCount = -1;
        treeValidPlacesCount = -1;
        
        for (int i= 0; i < Width*Height; i++){
            // Ground uses tile IDs 0-3; below, obstacles take 4-7, top and bottom edges 8-11, side
            // edges 12-15 and corners 16-23, all blocked.
            map[i] = Main.rnd(4);
            barrierMap[i] = 0;
        }
        
        // угловые тайлы
        map[0] = Main.rnd(2)+16;
        map[Width-1] = Main.rnd(2)+18;
        map[Width*Height-Width] = Main.rnd(2)+20;
        map[Width*Height-1] = Main.rnd(2)+22;
        barrierMap[0] = barrierMap[Width-1] = barrierMap[Width*Height-Width] =  barrierMap[Width*Height-1] = -1;
            
        // наружные края карты
        for (int i=1; i<= Width-2; i++){
            map[i] = Main.rnd(2)+8; barrierMap[i] = -1;
            map[Width*Height-Width+i] = Main.rnd(2)+10; barrierMap[Width*Height-Width+i] = -1;
        }
        for (int i=1; i<= Height-2; i++){
        	int vert = Width*i;
            map[vert] = Main.rnd(2)+12; barrierMap[vert] = -1;
            map[Width+vert-1] = Main.rnd(2)+14; barrierMap[Width+vert-1] = -1;
        }
            
        // случайные препятствия
        for (int i=1; i<= (Width*Height)/50; i++){
            int obstacleCol = Main.rnd(Width-4)+2;
            int obstacleRow = Main.rnd(Height-4)+2;
            int obstacleTile = Main.rnd(4)+4;
            map[Width*obstacleRow+obstacleCol] = obstacleTile; barrierMap[Width*obstacleRow+obstacleCol] = -1;
        }
        
        treeValidPlacesCount = 0;
        // Takes every second tile from (2, 2) and stops two rows above the bottom; past column
        // Width-5 it jumps Width + 7, two rows down with a column shift, so for Width 20 the rows
        // hold columns 2..16, then 3..17, then 4..16, staggering the trees.
        for (int i = Width*2 + 2; i < Width * Height - Width*2; ){
            treeValidPlaces[treeValidPlacesCount] = i;
            treeUsedPlaces[treeValidPlacesCount] = false;
            treeValidPlacesCount++;
            
            if (i % Width < Width - 4) i += 2;
            else
                i += Width + 7;
        }
        // Only a third of the slots get a tree, so the probing loop below always finds a free
        // slot.
        treeCount = treeValidPlacesCount/3;
                
        for (int i=0; i<Width*Height; i++){
            treeMap[i] = 0;
        }
        for (int i = 0; i < treeCount; i++){
            int next = Main.rnd(treeValidPlacesCount);
            // Linear probe: a used slot moves on to the next one, wrapping to slot 0 after the
            // last.
            while (treeUsedPlaces[next]){
                if (next < treeValidPlacesCount - 1)  ++next;
                else
                    next = 0;
            }
            treePlaces[i] = treeValidPlaces[next];
            
            barrierMap[treeValidPlaces[next]] = -1;
            treeMap[treeValidPlaces[next]] = 1;
            treeUsedPlaces[next] = true;
            
            treeType[i] = Main.rnd(4);
        }

        		
        rectDrawable = new Rect();
        rectCanvas = new Rect();
        // Tiles needed to cover the view at any sub-tile scroll: a 100-pixel field with 32-pixel
        // tiles needs 3 + 2 = 5, a 96-pixel one 3 + 1 = 4.
        tilesAtWidth = GameConstant.GameFieldWidth/GameConstant.TileSize + (GameConstant.GameFieldWidth % GameConstant.TileSize == 0 ? 1 : 2);
        tilesAtHeight = GameConstant.GameFieldHeight/GameConstant.TileSize + (GameConstant.GameFieldHeight % GameConstant.TileSize == 0 ? 1 : 2);	    
        
        System.gc();
        
        if (includeGate){
        	// место для разлома
            gS = GameConstant.TileSize * 4;
            int pos = Main.rnd(4);
            switch (pos){
            	case 0:
                    gX = Width/2 - 2; gY = 0;
                    gA = 0;
                    // posf and poss are the two middle edge tiles under the gate, reopened as
                    // walkable; they are computed while gX and gY are still in tiles, before
                    // scaling to pixels.
                    posf = gX+1; poss = gX+2;
                    barrierMap[posf] = barrierMap[poss] = 0;
                    gX *= GameConstant.TileSize; gY *= GameConstant.TileSize;
                    break;
                case 1:
                    gX = Width-4; gY = Height/2 - 2;
                    gA = 90;
                    // Last column of rows gY+1 and gY+2; case 3 uses column 0 of the same rows.
                    posf = Width*(gY+2) - 1;  poss = Width*(gY+3) - 1;
                    barrierMap[posf] = barrierMap[poss] = 0;
                    gX *= GameConstant.TileSize; gY *= GameConstant.TileSize;
                    break;
                    
                case 2:
                    gX = Width/2 - 2; gY = Height-4;
                    gA = 180;
                    // Counted back from the last tile; Width is always even, so for Width 20 gX is
                    // 8 and this gives columns 9 and 10, matching gX+1 and gX+2 as in case 0.
                    posf = Height*Width - gX - 3;  poss = Height*Width - gX - 2;
                    barrierMap[posf] = barrierMap[poss] = 0;
                    gX *= GameConstant.TileSize; gY *= GameConstant.TileSize;
                    break;
                case 3:
                    gX = 0; gY = Height/2 - 2;
                    gA = 270;
                    posf = Width*(gY+1);  poss = Width*(gY+2);
                    barrierMap[posf] = barrierMap[poss] = 0;
                    gX *= GameConstant.TileSize; gY *= GameConstant.TileSize;
                    break;
           }
        }
	}
	
        
    public final void drawGate(Canvas c){
        if ((gX + gS > camX) && (gY + gS > camY) && (gX < camX + GameConstant.GameFieldWidth) && (gY < camY + GameConstant.GameFieldHeight)) {
            int x = gX - camX;
            int y = gY - camY;
            
            // Rotates the canvas about the gate centre, draws, then rotates back so later drawing
            // on the same canvas is not rotated.
            c.rotate(gA, gS/2 + x, gS/2+y);
            c.drawBitmap(res.vorota, x , y, null);
            c.rotate(-gA, x+gS/2,y+gS/2);
        }
    }
    
    public final boolean checkExit(Hunter actor){
        boolean result = false;
        // Converts the actor's pixel position to a tile index using the Width of m.map; only the
        // two exit tiles count.
        int pos = actor.getX()/GameConstant.TileSize + (actor.getY()/GameConstant.TileSize)*m.map.Width;
        if (pos == posf || pos == poss) result = true;
        return result;
    }
    
    
    public int getDistance(int tile, Target target){
    	// Pixel distance from the tile centre to the target, truncated: dx 3 and dy 4 give 5.
    	int x = (tile % Width) * GameConstant.TileSize + GameConstant.HalfTileSize;
        int y = (tile / Width) * GameConstant.TileSize + GameConstant.HalfTileSize;
        
        int dx = Math.abs(x - target.getX());
        int dy = Math.abs(y - target.getY());
        return (int)Math.sqrt(dx * dx + dy * dy);
    }
    
    /**
     * Without a gate, this picks the free tile whose nearest target is farthest away. ff holds -1
     * for barriers and Integer.MAX_VALUE when there are no targets, and both are excluded. If
     * nothing qualifies, the result stays Width + 1, which is tile (1, 1).
     */
    public final int getStartPosition(TargetManager tMgr){
    	int result = Width + 1; // left-up angle
        
        if (!includeGate) {
            // оценочная функция: расстояние до ближайшей цели
            int[] ff = new int[Width * Height];
                 
            for (int i = 0; i < Width * Height; i++){
                ff[i] = Integer.MAX_VALUE;
                if (barrierMap[i] != -1) {
                	for (int t=0; t<tMgr.targetCount; t++){
                        int dst = getDistance(i, tMgr.target[t]);
                        if (ff[i] > dst) ff[i] = dst;
                    }
                }
                else ff[i] = -1;
            }
            
            // After Init, tile 0 is a blocked corner, so ff[0] is -1 and the first qualifying tile
            // wins; the strict > keeps the lowest index on ties, and ff[i] > 0 also skips a tile
            // centred on a target.
            int bestDistance = ff[0];
            for (int i=1; i<Width * Height; i++){
                if ((ff[i] > 0) && (ff[i] < Integer.MAX_VALUE) && (ff[i] > bestDistance)){
                    bestDistance = ff[i];
                    result = i;
                }
            }
            ff = null; System.gc();        
        }
        else{
        	// первая свободная клетка от центра карты
        	for (result=Width*Height/2;barrierMap[result] != 0; result++){};
        }
        
        return result;
    }
    
    
    
    public final void drawTile(Canvas c, int tileID, int _draw_x, int _draw_y){
    	c.drawBitmap(res.tiles[tileID], _draw_x , _draw_y, null);
    }
    
    
    public final boolean findTree(int pos){
        boolean result = false;
        // True when a tree stands on any of the eight tiles around pos; a tree on pos itself does
        // not count.
        for (int i=0; i<treeCount; i++){
            if ((treePlaces[i] == pos - Width - 1) || 
                (treePlaces[i] == pos - Width) || 
                (treePlaces[i] == pos - Width + 1) || 
                (treePlaces[i] == pos + 1) || 
                (treePlaces[i] == pos + Width + 1) || 
                (treePlaces[i] == pos + Width) || 
                (treePlaces[i] == pos + Width - 1) || 
                (treePlaces[i] ==  pos  - 1))
              result =  true;
        }
        return result;
    }
    
    public final void drawTree(Canvas c, int treeID, int _draw_x, int _draw_y){
    	c.drawBitmap(res.trees[treeID], _draw_x , _draw_y, null);
    }

       
    public final void drawBack(Canvas _c, int X, int Y){
    	
        // Splits the camera position into tile and offset: with 32-pixel tiles, X = 70 gives tile
        // 2 and offset 6, so the first column is drawn at x = -6.
        int tileAtX = X/GameConstant.TileSize;
        int tileAtY = Y/GameConstant.TileSize;
        
        int tileOfsX = X % GameConstant.TileSize;
        int tileOfsY = Y % GameConstant.TileSize;

        // Draws one column or row fewer when the window would pass the map edge.
        int checkBoundsW = ((tilesAtWidth+tileAtX > Width) ? 1 : 0);
        int checkBoundsH = ((tilesAtHeight+tileAtY > Height) ? 1 : 0);

        for (int h = 0; h < tilesAtHeight-checkBoundsH; h++) 
        {
            for (int w = 0; w < tilesAtWidth-checkBoundsW; w++)
            {
            	drawTile(_c, map[(tileAtY + h) * Width + (tileAtX + w)], w * GameConstant.TileSize - tileOfsX, h * GameConstant.TileSize - tileOfsY);
            }
        }
        if (includeGate) drawGate(_c);
    }
    
    public final void drawFront(Canvas _c, int X, int Y){
        int objHeight = GameConstant.TileSize * 3;
        int objWidth = GameConstant.TileSize * 3;
        
        int viewWidth = tilesAtWidth * GameConstant.TileSize;
        int viewHeight = tilesAtHeight * GameConstant.TileSize;
        for (int i = 0; i < treeCount; i++)
        {
            // A tree image spans 3 x 3 tiles with the tree tile at its centre, so it starts one
            // row and one column earlier.
            int startObj = treePlaces[i] - (Width + 1);
            int objLeft = (startObj % Width) * GameConstant.TileSize;
            int objTop = (startObj / Width) * GameConstant.TileSize;
            
            if ((objLeft + objWidth > X) && (objTop + objHeight > Y) && (objLeft < X + viewWidth) && (objTop < Y + viewHeight))
            {
                // A value above 1 counts down once per draw with alternating offsets: 4 draws at
                // -2, 3 at +2, 2 at -2, then 1 is still.
                if (treeMap[treePlaces[i]] > 1){
                	int shift = (((treeMap[treePlaces[i]] % 2) == 0) ? -2 : 2);
                    --treeMap[treePlaces[i]];
                    drawTree(_c, treeType[i], objLeft - X + shift , objTop - Y + + shift);
                }
                else {
                	drawTree(_c, treeType[i], objLeft - X, objTop - Y);
                }
            }
        }
    }
    
    
    
    public final void drawBack(Canvas c){
        drawBack(c, camX, camY);
    }
    
    
    public final void drawFront(Canvas c){
        drawFront(c, camX, camY);
    }
    
    
    public final void moveCamToXY(int _camX, int _camY){
        camX = _camX;
        camY = _camY;
    }
    
    
    public final void setStep(int _Step){
            Step = _Step;
    }
    
    
    public final boolean moveLeft()
    {
        boolean result = false;
        // A world narrower than the field is centred instead of scrolled, and false is returned.
        if (phisWidth < GameConstant.GameFieldWidth) 
        {
            camX = (GameConstant.GameFieldWidth - phisWidth) / 2;
          
        }
        else
        {
            // True only when a full Step fits; otherwise the camera is clamped to 0 and false is
            // returned.
            if (camX - Step > 0)
            {
                camX -= Step;
                result = true;
            }
            else
                camX = 0;   
        }
        return result;
    }
    
    
    public final boolean moveRight()
    {
        boolean result = false;
        if (phisWidth < GameConstant.GameFieldWidth) 
        {
            camX = (GameConstant.GameFieldWidth - phisWidth) / 2;
         
        }
        else
        {
            // Clamps at phisWidth - field width - 1: with a 640-pixel world, 480-pixel field and
            // Step 2, camX 157 moves to 159, then 641 < 640 fails, so camX stays 159 and false is
            // returned.
            if (camX + GameConstant.GameFieldWidth + Step < phisWidth)
            {
                camX += Step;
                result = true;
            }
            else
                camX = phisWidth - GameConstant.GameFieldWidth - 1;   
        }
        return result;
    }
    
    
    /**
     * Vertical counterpart of moveLeft; moveDown likewise mirrors moveRight, clamping at
     * phisHeight - field height - 1.
     */
    public final boolean moveUp()
    {
        boolean result = false;
        if (phisHeight < GameConstant.GameFieldHeight) 
        {
            camY = (GameConstant.GameFieldHeight - phisHeight) / 2;
           
        }
        else
        {
            if (camY - Step > 0)
            {
                camY -= Step;
                result = true;
            }
            else
                camY = 0;   
        }
        return result;
    }
    
    
    public final boolean moveDown()
    {
        boolean result = false;
        if (phisHeight < GameConstant.GameFieldHeight) 
        {
            camY = (GameConstant.GameFieldHeight - phisHeight) / 2;
           
        }
        else
        {
            if (camY + GameConstant.GameFieldHeight + Step < phisHeight)
            {
                camY += Step;
                result = true;
            }
            else
                camY = phisHeight - GameConstant.GameFieldHeight - 1;   
        }
        return result;
    }
    
    
    public final void positioningForSprite(Hunter sprite){
        int spriteCenterX = sprite.getX();
        int spriteCenterY = sprite.getY();
               
        //центрирование, если мир меньше окна
        if (phisWidth < GameConstant.GameFieldWidth) 
        {
            camX = (GameConstant.GameFieldWidth - phisWidth) / 2;
        }
        else if (phisHeight < GameConstant.GameFieldHeight) 
        {
            camY = (GameConstant.GameFieldHeight - phisHeight) / 2;
        }
        else
        {
            // These two tests set camX to the sprite centre minus half the field, clamped to
            // 0..phisWidth - field width: with a 480 field and 640 world, a sprite at 600 gives
            // 160 and one at 100 gives 0; camY follows the same rule below.
            if (camX + GameConstant.GameFieldWidth / 2 < spriteCenterX) 
            {
                if (GameConstant.GameFieldWidth / 2 + spriteCenterX > phisWidth)
                {
                    camX = phisWidth - GameConstant.GameFieldWidth;
                }
                else
                    camX = spriteCenterX - GameConstant.GameFieldWidth / 2;
            }
            if (camX + GameConstant.GameFieldWidth / 2 >= spriteCenterX)
            {
                if (spriteCenterX - GameConstant.GameFieldWidth / 2 < 0) 
                {
                    camX = 0;
                }
                else
                    camX = spriteCenterX - GameConstant.GameFieldWidth / 2;
            }
            if (camY + GameConstant.GameFieldHeight / 2 < spriteCenterY)
            {
                if (GameConstant.GameFieldHeight / 2 + spriteCenterY > phisHeight)
                {
                    camY = phisHeight - GameConstant.GameFieldHeight;
                }
                else
                    camY = spriteCenterY - GameConstant.GameFieldHeight / 2;
            }
            if (camY + GameConstant.GameFieldHeight / 2 >= spriteCenterY)
            {
                if (spriteCenterY - GameConstant.GameFieldHeight / 2 < 0)
                {
                    camY = 0;
                }
                else
                    camY = spriteCenterY - GameConstant.GameFieldHeight / 2;
            }
        }
    }


}
